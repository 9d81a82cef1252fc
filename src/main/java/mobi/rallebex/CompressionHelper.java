/*
 * Zip and gzip utilities for the file system. They unpack an archive into a folder while rejecting
 * entries that would land outside it, pack folders recursively into one zip whose entry names are
 * relative to each source folder, and gzip a single file next to itself. When a folder cannot be
 * listed, packing copies it with root into the configured temp directory and names the copies as
 * if they had been read in place. Streams are closed in finally blocks, so a failure partway
 * through still releases them.
 */
package mobi.rallebex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip and gzip helpers. IOExceptions are logged and rethrown as RalleBexException.
 */
public class CompressionHelper {
    public static final String ZIP_EXTENSION = ".zip";

    public static String getTimestamp() {
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same text.
        return new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date());
    }

    public static String[] extractZipFile(String zipFilePath, String extractLocation) {
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            throw new IllegalArgumentException("Cannot found zip file.");
        }
        if (zipFile.isDirectory()) {
            throw new IllegalArgumentException("Incorrect zip file.");
        }

        File targetFolder = new File(extractLocation);
        if (!targetFolder.isDirectory()) {
            targetFolder.mkdirs();
        }

        byte[] buffer = new byte[1024];
        List<String> extractFiles = new ArrayList<String>();
        OutputStream out = null;
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(zipFile));
            // The canonical form resolves ".." and links, so the prefix test below compares real
            // locations.
            String basePath = new File(targetFolder + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                // With the trailing separator, a target "/x/out" gives the base "/x/out/", so an
                // entry resolving to "/x/out2/a" fails the prefix test.
                basePath += File.separator;
            }
            ZipEntry zipEntry = zipIn.getNextEntry();
            int len;
            while (zipEntry != null) {
                File extracted = new File(targetFolder + "/" + zipEntry.getName());
                if (!extracted.getCanonicalPath().startsWith(basePath)) {
                    // Rejecting an entry aborts the whole extraction through the catch below;
                    // files already written stay on disk.
                    throw new IOException("Zip entry " + zipEntry.getName() + " is outside of the target folder.");
                }
                if (!extracted.getParentFile().exists()) {
                    extracted.getParentFile().mkdirs();
                }
                // Directory entries are recorded in the result as well as files.
                extractFiles.add(extracted.toString());
                if (zipEntry.isDirectory()) {
                    extracted.mkdirs();
                    zipEntry = zipIn.getNextEntry();
                    continue;
                }
                out = new FileOutputStream(extracted);
                // Reading from the ZipInputStream stops at the end of the current entry, not at
                // the end of the archive.
                while ((len = zipIn.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                // Each output is closed before the next entry, so only one file handle is open at
                // a time; the close in finally then sees an already closed stream.
                Utils.closeStream(out);
                zipIn.closeEntry();
                zipEntry = zipIn.getNextEntry();
            }
        } catch (IOException e) {
            String message = "Extract zip file " + zipFilePath + " failed.";
            Log.e(message, e.getMessage());
            // Callers receive the unchecked RalleBexException, with the IOException kept as its
            // cause.
            throw new RalleBexException(message, e);
        } finally {
            Utils.closeStream(out);
            Utils.closeStream(zipIn);
        }

        // Paths come in archive order, each built from the target folder plus the entry name.
        return extractFiles.toArray(new String[0]);
    }

    public static File packageFolders(String[] sourceFolders, String zipFile) {
        ZipOutputStream zos = null;
        File zipTarget = new File(zipFile);
        try {
            // A leftover target is deleted; in both cases the FileOutputStream below then creates
            // it empty.
            if (!zipTarget.exists()) {
                zipTarget.createNewFile();
            } else {
                zipTarget.delete();
            }
            zos = new ZipOutputStream(new FileOutputStream(zipTarget));
            for (String sourceFile : sourceFolders) {
                File source = new File(sourceFile);
                if (!source.exists()) {
                    String message = "Source folder " + sourceFile + " doesn't exist.";
                    Log.e(message);
                    // A missing source stops packing with an IllegalArgumentException, which the
                    // IOException handler does not catch; entries added before it remain in the
                    // archive.
                    throw new IllegalArgumentException(message);
                }
                // The zip itself is passed as the file to skip, so packing a folder that contains
                // the target does not add the archive into itself.
                addFileToZip(sourceFile, source, zos, null, zipTarget);
            }
        } catch (IOException e) {
            String message = "Create zip file " + zipTarget + " failed.";
            Log.e(message, e.getMessage());
            throw new RalleBexException(message, e);
        } finally {
            Utils.closeStream(zos);
        }

        return zipTarget;
    }

    /**
     * Recursively adds a file or folder tree to the stream. original is null while files are read
     * in place and holds the unreadable folder while its temp copy is read. Entry names drop the
     * startFolder prefix: startFolder "/data/a" and file "/data/a/b/c.txt" give the entry
     * "/b/c.txt".
     */
    private static void addFileToZip(String startFolder, File sourceFile, ZipOutputStream zos, File original,
                                     File ignoreFile) throws IOException {
        FileInputStream in = null;
        String entryName;
        int len;

        if (sourceFile.equals(ignoreFile)) {
            return;
        }

        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            if (files == null) {
                // Folder not readable: copy it with root to the temp dir and zip the copies
                // under their original location.
                Log.d("List file " + sourceFile + " failed. Try root mode...");
                ShellExecutor.rootCopyFile(sourceFile, getTempDir());
                files = getTempDir().listFiles();
                Log.d("Copy to " + getTempDir() + " temporary for access.");
                // From here on, the children are read from the temp copy, and original records
                // which folder they stand for.
                original = sourceFile;
            }

            // An empty folder produces no entry, so it does not appear in the archive at all.
            if (files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                addFileToZip(startFolder, files[i], zos, original, ignoreFile);
                if (i == files.length - 1 && sourceFile == original) {
                    Log.d("Exit root mode...");
                    original = null;
                }
            }

        } else {
            // Files read in place use their absolute path. For a temp copy, take original
            // "/data/foo", temp dir "/t" and copy "/t/foo/x.txt": the substring is "/foo/x.txt",
            // and joining it to "/data" gives "/data/foo/x.txt".
            if (original == null) {
                entryName = sourceFile.getAbsolutePath();
            } else {
                // The root copy of the original folder sits in the temp dir under the folder's own
                // name, so its path below the temp dir is the path below the original's parent.
                entryName = new File(original.getParentFile(), sourceFile.getAbsolutePath()
                        .substring(getTempDir().getAbsolutePath().length())).getAbsolutePath();
            }
            Log.d("adding: " + entryName);
            // Only the length of startFolder is cut off, so names come out right only when the
            // path actually begins with startFolder.
            entryName = entryName.substring(startFolder.length(), entryName.length());
            byte[] tmpBuf = new byte[1024];
            in = new FileInputStream(sourceFile);

            zos.putNextEntry(new ZipEntry(entryName));
            while ((len = in.read(tmpBuf)) > 0) {
                zos.write(tmpBuf, 0, len);
            }
            zos.closeEntry();
            in.close();
        }
    }

    private static File getTempDir() {
        File tempDir;
        Configuration conf = Configuration.getInstance();
        if (conf != null) {
            tempDir = conf.getTempDir();
        } else {
            tempDir = new File("/sdcard/temp/");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
        return tempDir;
    }

    /**
     * Gzips one regular file into a sibling whose name is Utils.getFileNameWithoutExt of it plus
     * ".gzip". Null, missing or directory input returns null instead of throwing.
     */
    public static File compressByGZip(File zipFile) {
        if (zipFile == null || !zipFile.exists() || zipFile.isDirectory()) {
            return null;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            File outputFile = new File(zipFile.getParentFile(), Utils.getFileNameWithoutExt(zipFile) + ".gzip");
            out = new GZIPOutputStream(new FileOutputStream(outputFile));
            in = new FileInputStream(zipFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            ((GZIPOutputStream) out).finish();

            // finish writes the gzip trailer before the file is returned; the finally block then
            // closes both streams.
            return outputFile;
        } catch (IOException e) {
            String message = "Compress zip file " + zipFile + " failed.";
            Log.e(message, e.getMessage());
            throw new RalleBexException(message, e);
        } finally {
            Utils.closeStream(in);
            Utils.closeStream(out);
        }
    }
}
