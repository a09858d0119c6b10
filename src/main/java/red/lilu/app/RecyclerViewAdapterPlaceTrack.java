/*
 * Lists rows of id, name, remark and type, each with a checkbox and a tap area that passes the
 * row's Info to onView. Check state lives in checkedSet by id, apart from the rows, so it survives
 * rebinding; getChecked reads it back in list order. set replaces the rows and clears all checks,
 * delete removes rows by id, and checkAll checks every row.
 */
package red.lilu.app;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Consumer;

import red.lilu.app.databinding.RecyclerViewPlaceTrackBinding;

public class RecyclerViewAdapterPlaceTrack extends RecyclerView.Adapter<RecyclerViewAdapterPlaceTrack.ViewHolder> {
    private static final String LOG_TAG = "调试";
    /**
     * Both drawables are loaded once in the constructor and shared by every row.
     */
    private final Drawable unCheckDrawable;
    private final Drawable checkDrawable;
    private final Consumer<Info> onView;
    private ArrayList<Info> dataList = new ArrayList<>();
    /**
     * Ids rather than positions are kept here, so removing rows does not move checks to other
     * rows.
     */
    private final HashSet<Long> checkedSet = new HashSet<>();
    private final MyApplication application;

    public static class Info {
        public long id;
        public String name;
        public String remark;
        public String type;

        public Info(long id, String name, String remark, String type) {
            this.id = id;
            this.name = name;
            this.remark = remark;
            this.type = type;
        }
    }

    public RecyclerViewAdapterPlaceTrack(MyApplication application, Consumer<Info> onView) {
        this.application = application;
        this.onView = onView;
        unCheckDrawable = ContextCompat.getDrawable(application.getApplicationContext(), R.drawable.ic_check_box_outline);
        checkDrawable = ContextCompat.getDrawable(application.getApplicationContext(), R.drawable.ic_check_box);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final RecyclerViewPlaceTrackBinding binding;

        public ViewHolder(RecyclerViewPlaceTrackBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public RecyclerViewAdapterPlaceTrack.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RecyclerViewAdapterPlaceTrack.ViewHolder(RecyclerViewPlaceTrackBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterPlaceTrack.ViewHolder h, int position) {
        Info data = dataList.get(position);

        {
            if (checkedSet.contains(data.id)) {
                h.binding.imageCheck.setImageDrawable(checkDrawable);
            } else {
                h.binding.imageCheck.setImageDrawable(unCheckDrawable);
            }
            // The click toggles the set and the icon directly without notifying the adapter, since
            // only this row changes.
            h.binding.layoutCheck.setOnClickListener(v -> {
                if (checkedSet.contains(data.id)) {
                    checkedSet.remove(data.id);
                    h.binding.imageCheck.setImageDrawable(unCheckDrawable);
                } else {
                    checkedSet.add(data.id);
                    h.binding.imageCheck.setImageDrawable(checkDrawable);
                }
            });
        }

        {
            h.binding.textName.setText(data.name);
            h.binding.textRemark.setText(data.remark);
            h.binding.layoutView.setOnClickListener(v -> onView.accept(data));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the first index whose id matches, or -1. The Long is unboxed for the comparison, so
     * a null id throws.
     */
    private int getPosition(Long id) {
        int position = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).id == id) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The given list is stored, not copied, so later delete calls remove items from the caller's
     * list too.
     */
    public void set(ArrayList<Info> dataList) {
        checkedSet.clear();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void delete(ArrayList<Long> idList) {
        for (Long id : idList) {
            // Each id is looked up after the earlier removals, so the position matches the current
            // list; ids not found are ignored.
            int position = getPosition(id);
            if (position != -1) {
                dataList.remove(position);
                notifyItemRemoved(position);
                checkedSet.remove(id);
            }
        }
    }

    public void checkAll() {
        checkedSet.clear();
        for (Info data : dataList) {
            checkedSet.add(data.id);
        }
        notifyDataSetChanged();
    }

    /**
     * The result follows dataList order, not the order in which rows were checked.
     */
    public ArrayList<Info> getChecked() {
        ArrayList<Info> list = new ArrayList<>();
        for (Info data : dataList) {
            if (checkedSet.contains(data.id)) {
                list.add(data);
            }
        }
        return list;
    }

}
