// Stand-in for FFmpeg for Android: hands the work to the host's ffmpeg program (Debian's, found on
// the PATH). Each command runs as its own process on a background thread; its events reach the
// handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One command runs at a time. A command counts as running from execute until its finish is
 * reported, or until killRunningProcesses ends it. A killed command reports nothing more.
 */
public final class FFmpeg {

    private static final String PROGRAM = "ffmpeg";

    private static FFmpeg instance;

    /** The command that runs now, or null. Guarded by this. */
    private Command running;
    /** Whether "ffmpeg -version" exited with 0 once; it is then not asked again. */
    private boolean loaded;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Runs "ffmpeg -version" and posts onSuccess to the main thread if it exits with 0, onFailure
     * if not. Never throws here.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean runnable = canRun();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (runnable) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    /**
     * Runs ffmpeg with exactly these arguments. Posts onStart, then onProgress for each line it
     * prints (lines end in \r or \n), then onSuccess with the whole output on exit 0 or onFailure
     * otherwise, then onFinish.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        Command command;
        synchronized (this) {
            if (running != null) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            command = new Command(cmd, handler);
            running = command;
        }
        command.post(new Runnable() {
            @Override
            public void run() {
                command.handler.onStart();
            }
        });
        new Thread(command, "ffmpeg").start();
    }

    /** Ends the running command, if any, which then reports nothing more. Returns whether one ran. */
    public boolean killRunningProcesses() {
        Process process;
        synchronized (this) {
            if (running == null) {
                return false;
            }
            running.killed = true;
            process = running.process;
            running = null;
        }
        if (process != null) {
            process.destroy();
        }
        return true;
    }

    private synchronized boolean canRun() {
        if (!loaded) {
            try {
                Process process = new ProcessBuilder(PROGRAM, "-version").redirectErrorStream(true).start();
                process.getOutputStream().close();
                process.getInputStream().transferTo(OutputStream.nullOutputStream());
                loaded = process.waitFor() == 0;
            } catch (IOException e) {
                loaded = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                loaded = false;
            }
        }
        return loaded;
    }

    /** One run of ffmpeg; run() is its background thread. */
    private final class Command implements Runnable {

        private final String[] arguments;
        private final ExecuteBinaryResponseHandler handler;
        /** Guarded by FFmpeg.this. */
        private Process process;
        /** Guarded by FFmpeg.this. */
        private boolean killed;

        Command(String[] arguments, ExecuteBinaryResponseHandler handler) {
            this.arguments = arguments;
            this.handler = handler;
        }

        @Override
        public void run() {
            StringBuilder output = new StringBuilder();
            int exitCode;
            try {
                List<String> programAndArguments = new ArrayList<>();
                programAndArguments.add(PROGRAM);
                programAndArguments.addAll(Arrays.asList(arguments));
                ProcessBuilder builder = new ProcessBuilder(programAndArguments).redirectErrorStream(true);
                Process started;
                synchronized (FFmpeg.this) {
                    if (killed) {
                        return;
                    }
                    started = builder.start();
                    process = started;
                }
                // ffmpeg would otherwise wait on its standard input for keys such as 'q'.
                started.getOutputStream().close();
                readLines(started, output);
                exitCode = started.waitFor();
            } catch (IOException e) {
                output.append(e);
                exitCode = -1;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                exitCode = -1;
            }
            final String message = output.toString();
            final boolean succeeded = exitCode == 0;
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FFmpeg.this) {
                        if (running == Command.this) {
                            running = null;
                        }
                    }
                    if (succeeded) {
                        handler.onSuccess(message);
                    } else {
                        handler.onFailure(message);
                    }
                    handler.onFinish();
                }
            });
        }

        /**
         * Copies the process's output into output and posts each non-empty line as progress. A line
         * ends at \r or \n, so "\r\n" ends one line and the empty one after it is skipped.
         */
        private void readLines(Process started, StringBuilder output) throws IOException {
            Reader reader = new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                output.append(buffer, 0, count);
                for (int i = 0; i < count; i++) {
                    char c = buffer[i];
                    if (c == '\r' || c == '\n') {
                        postProgress(line);
                        line.setLength(0);
                    } else {
                        line.append(c);
                    }
                }
            }
            postProgress(line);
        }

        private void postProgress(StringBuilder line) {
            if (line.length() == 0) {
                return;
            }
            final String message = line.toString();
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onProgress(message);
                }
            });
        }

        /** Posts the task to the main thread, where it runs only if this command was not killed. */
        void post(final Runnable task) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean wasKilled;
                    synchronized (FFmpeg.this) {
                        wasKilled = killed;
                    }
                    if (!wasKilled) {
                        task.run();
                    }
                }
            });
        }
    }
}
