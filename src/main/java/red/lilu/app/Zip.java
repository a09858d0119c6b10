/*
 * Unpacks a zip stream into a folder and packs a folder tree into a zip file, streaming through
 * Commons Compress while Commons IO creates folders and opens files. One eagerly built instance is
 * handed out by getInstance. It has no fields, so calls share no state and need no order.
 */
package red.lilu.app;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class Zip {
    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static Zip ourInstance = new Zip();

    public static Zip getInstance() {
        return ourInstance;
    }

    private Zip() {
    }

    /**
     * The caller's stream is closed along with the zip stream. An entry failing the path check
     * throws at once, and entries written before it stay on disk.
     */
    public void un(InputStream inputStream, File dest) throws IOException {
        try (ZipArchiveInputStream zipIn = new ZipArchiveInputStream(new BufferedInputStream(inputStream))) {
            ZipArchiveEntry entry;
            FileUtils.forceMkdir(dest);
            // dest is created first so its canonical path exists. The trailing separator makes the
            // prefix test strict: for dest /out, a name resolving to /out2/a would pass a bare
            // "/out" test but fails "/out/".
            String destPath = dest.getCanonicalPath() + File.separator;
            while ((entry = zipIn.getNextZipEntry()) != null) {
                // 条目路径不得跳出目标文件夹
                if (!new File(dest, entry.getName()).getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                // 判断是文件还是文件夹
                if (entry.isDirectory()) {
                    //文件夹　去创建
                    File dir = new File(dest, entry.getName());
                    FileUtils.forceMkdir(dir);
                } else {
                    // 文件　创建
                    File file = new File(dest, entry.getName());
                    // An existing file with the same name is truncated and overwritten. Missing
                    // parent folders are created, as an entry's folder may have no entry of its own.
                    try (FileOutputStream out = FileUtils.openOutputStream(file)) {
                        // Copies just this entry's bytes, since the zip stream reports end of data
                        // at the entry's end.
                        IOUtils.copy(zipIn, out);
                    }
                }
            }
        }
    }

	/**
	 * Writes every readable file and every folder under srcFile as an entry named relative to
	 * srcFile; dest and its parent folders are created, and an existing dest is overwritten.
	 */
	public void pack(File srcFile, File dest) throws IOException {
		// 通过 FileOutputStream 绑定 zip 文件将来存放的路径
		try (FileOutputStream fos = FileUtils.openOutputStream(dest);
				ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new BufferedOutputStream(fos))) {
			// Names Cp437 can encode are stored in it; others fall back to UTF-8 and also get a
			// Unicode extra field.
			zos.setEncoding("Cp437");
			zos.setFallbackToUTF8(true);        //设置当使用默认编码导致文件名或注释编码异常时，就使用UTF8编码
			zos.setUseLanguageEncodingFlag(true);       //设置标志为语言编码标志；默认为false
			zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NOT_ENCODEABLE);

			// Files are kept only if readable, while every folder is descended into; srcFile
			// itself is in the result, hence the skip below.
			Collection<File> fileAndDirs = FileUtils.listFilesAndDirs(srcFile, CanReadFileFilter.CAN_READ, TrueFileFilter.INSTANCE);
			for (File f : fileAndDirs) {
				if (f.getAbsolutePath().equals(srcFile.getAbsolutePath())) {
					continue;
				}
				// Strips the source prefix: srcFile /data/a and f /data/a/b/c.txt give b/c.txt.
				// Pattern.quote stops path characters acting as regex syntax.
				ArchiveEntry entry = zos.createArchiveEntry(f, f.getAbsolutePath().replaceFirst(Pattern.quote(srcFile.getAbsolutePath() + File.separator), ""));
				// Each entry is closed once written, so a folder with nothing in it gives an empty
				// archive.
				zos.putArchiveEntry(entry);
				// Folders get an entry with no data.
				if (f.isFile()) {
					try (InputStream is = FileUtils.openInputStream(f)) {
						IOUtils.copy(is, zos);
					}
				}
				zos.closeArchiveEntry();
			}
		}
	}
}
