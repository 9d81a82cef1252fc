package mobi.rallebex;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExecutor {
    
    private static Process getProcess() {
        Process p = null;
        try {
            // Runs a root shell that reads commands from stdin, with its error output discarded so
            // that no unread pipe can fill and block it; returns null if su cannot be started,
            // after logging the failure.
            p = Runtime.getRuntime().exec(new String[] { "su", "-c", "system/bin/sh 2>/dev/null" });
        } catch (IOException ex) {
            Log.w("Execute command as su failed.", ex);
        }
        return p;
    }
    
	/**
	 * Success means the remount printed nothing, errors included; any output, or no shell, is read
	 * as failure.
	 */
	public static boolean mountSystemFolder() {
        String res = ShellExecutor.executeRootCommand("mount -o rw,remount /system 2>&1");
        return res != null && Utils.isEmptyString(res);
    }

    public static boolean unmountSystemFolder() {
        String res = ShellExecutor.executeRootCommand("mount -o ro,remount /system 2>&1");
        return res != null && Utils.isEmptyString(res);
    }
    
    /**
     * Only checks that an su file exists in one of these places, not that it can be run or grants
     * root.
     */
    public static boolean isRootedDevice() {
        String su = "su";
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        for (String where : places) {
            File file = new File(where + su);
            if (file.exists()) {
                Log.i("su was found here: " + where);
                return true;
            }
        }
        return false;
    }

    public static void rootCopyFile(File sourceFile, File destination) {
        String[] cmds = { "cp -Rp \"" + sourceFile + "\" \"" + destination + "\"", "chmod 666 \"" + destination + "\"" };        
        executeRootCommand(cmds);
    }
    
    /**
     * All commands go to one su shell in order, so state such as the working directory carries
     * over between them. Returns stdout with each line ending in "\n", or null when su cannot be
     * started or on IOException.
     * Interruption becomes a RalleBexException.
     */
    public static String executeRootCommand(String... commands) {
        try {
            Process p = getProcess();
            if (p == null) {
                return null;
            }
            DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String cmd : commands) {
                Log.d("Run su command: " + cmd);
                stdin.writeBytes(cmd + "\n");
            }
            // Without exit the shell keeps waiting for input, stdout never ends, and the read loop
            // below blocks forever.
            stdin.writeBytes("exit\n");
            stdin.flush();

            String line = null;
            StringBuilder sb = new StringBuilder();
            // Only stdout is collected; the shell's stderr is discarded.
            while ((line = stdoutReader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            p.waitFor();
            p.destroy();
            stdin.close();
            stdoutReader.close();

            Log.d("Run su command result: %s", sb.toString());
            return sb.toString();
        } catch (InterruptedException ex) {
            String msg = "Process is terminated unexpectedly.";
            Log.e(msg);
            throw new RalleBexException(msg, ex);
        } catch (IOException ex) {
            Log.w("Execute command as su failed.", ex);
        }
        return null;
    }
    
    /**
     * Returns the file text with "\n" after every line, so a file lacking a final newline gains
     * one. Returns null when the file cannot be read, su cannot be started, or on IOException.
     */
    public static String rootReadFile(String path) {
        try {
            Process p = getProcess();
            if (p == null) {
                return null;
            }
            DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            Log.d("Root read file: %s", path);
            String line = null;
            stdin.writeBytes("cat \"" + path + "\"\n");

            stdin.writeBytes("exit\n");
            stdin.flush();

            StringBuilder sb = new StringBuilder();
            while ((line = stdoutReader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            p.waitFor();
            p.destroy();
            stdin.close();
            stdoutReader.close();

            // The shell exits with cat's status, which is not 0 when the file cannot be read.
            if (p.exitValue() != 0) {
                Log.d("File %s is not existed.", path);
                return null;
            }
            Log.d("Root read done with %s bytes.", sb.length());
            return sb.toString();
        } catch (InterruptedException ex) {
            String msg = "Process is terminated unexpectedly.";
            Log.e(msg);
            throw new RalleBexException(msg, ex);
        } catch (IOException ex) {
            Log.w("Root read file failed.", ex);
        }
        return null;
    }
    
    /**
     * Writes one echo per line. For "a\nb" without append this sends echo "a" > path, then echo
     * "b" >> path.
     */
    public static void rootWriteFile(String path, String content, boolean append) {
        try {
            Process p = getProcess();
            if (p == null) {
                return;
            }
            DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            Log.d("Root write file: %s", path);
            String line = null;

            // split drops trailing empty strings, so trailing blank lines are lost. Empty content
            // still yields one empty line, which truncates the file to a single newline unless
            // appending.
            String[] lines = content.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Escape characters the shell would interpret inside double quotes.
                String escaped = lines[i].replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("$", "\\$").replace("`", "\\`");
                stdin.writeBytes("echo \"" + escaped + "\" "
                        + (i == 0 && !append ? ">" : ">>") + " \"" + path + "\"\n");
            }
            // The listing is only logged, as a record of the result.
            stdin.writeBytes("ls -l \"" + path + "\"\n");

            stdin.writeBytes("exit\n");
            stdin.flush();

            StringBuilder sb = new StringBuilder();
            while ((line = stdoutReader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            p.waitFor();
            p.destroy();
            stdin.close();
            stdoutReader.close();
            Log.d("Root write done. %s", sb.toString());
        } catch (InterruptedException ex) {
            String msg = "Process is terminated unexpectedly.";
            Log.e(msg);
            throw new RalleBexException(msg, ex);
        } catch (IOException ex) {
            Log.w("Root write file failed.", ex);
        }
    }
        
    /**
     * Appends path2 to the end of path1.
     */
    public static void rootAppendFile(String path1, String path2) {
        try {
            Process p = getProcess();
            if (p == null) {
                return;
            }
            DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
    
            Log.d("Root append file: %s to %s", path2, path1);
            String line = null;
            
            // echo feeds a newline in as "-", so path2 starts on a fresh line even if path1 lacks
            // a final newline.
            stdin.writeBytes("echo | cat - \"" + path2 + "\" >> \"" + path1 + "\"\n");
    
            stdin.writeBytes("exit\n");
            stdin.flush();
    
            StringBuilder sb = new StringBuilder();
            while ((line = stdoutReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
    
            p.waitFor();
            p.destroy();
            stdin.close();
            stdoutReader.close();
            Log.d("Root write done. %s", sb.toString());
        } catch (InterruptedException ex) {
            String msg = "Process is terminated unexpectedly.";
            Log.e(msg);
            throw new RalleBexException(msg, ex);
        } catch (IOException ex) {
            Log.w("Root write file failed.", ex);
        }
    }
}
