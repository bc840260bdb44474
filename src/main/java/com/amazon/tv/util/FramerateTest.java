package com.amazon.tv.util;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Class for performing framerate tests on a View specified by the user
 */
public class FramerateTest {
    // Defaults used by the no-argument constructor
    private static final float DEFAULT_SLOW_FRAME_THRESHOLD = 23f;
    private static final int DEFAULT_LONG_FRAMES_TO_TRACK = 10;

    private static final String TAG = "FramerateTest";
    /**
     * Shared by all instances. It goes up on each start() and names the log reports, trace files
     * and CSV files.
     */
    private static int sReportCounter = 0;

    // This counter gets reset when a test is started, so it should
    // equal the number of slow frames since the test started.
    private int mNumberOfSlowFrames;

    private boolean mIsStarted = false;
    private MethodTrace mMethodTrace = MethodTrace.NONE;
    private boolean mUseVsyncTime = false;
    private boolean mEnableLogcatMonitor = false;
    private double mStartTime = 0;
    private double mCurrentTime = 0;
    private final float mSlowFrameThreshold;
    private final int mLongFramesToTrack;
    /**
     * Min-heap, so its head is the shortest of the longest frames tracked so far.
     */
    private PriorityQueue<Integer> mLongestFrames;
    private List<FrameData> mFrames;
    private LogcatMonitor mLogcatMonitor;
    private View mView;

    /**
     * Used to trace everything that happens during some FramerateTest operation
     */
    public enum MethodTrace {
        NONE,
        SINGLE,
        FRAME
    }

    /**
     * All of the data measured about a frame
     */
    public class FrameData {
        public final long frameTimeMilliseconds;
        public final double totalTimeSeconds;
        public final String logcatGC;

        public FrameData(long frameTime, double totalTime, String gcLogcat) {
            frameTimeMilliseconds = frameTime;
            totalTimeSeconds = totalTime;
            logcatGC = gcLogcat;
        }

        // Prints the data in a csv format (for easier imports)
        public String printCsv(int frameNumber) {
            return String.format(
                    Locale.US,
                    "%d, %d, %.2f, %s\n",
                    frameNumber,
                    frameTimeMilliseconds,
                    totalTimeSeconds,
                    logcatGC);
        }
    }

    /**
     * Constructor for FramerateTest using default 23f threshold and 10 longest frames
     */
    public FramerateTest() {
        this(DEFAULT_SLOW_FRAME_THRESHOLD, DEFAULT_LONG_FRAMES_TO_TRACK);
    }

    /**
     * Constructor for FramerateTest using the given parameters
     *
     * @param slowFrameThreshold how many milliseconds is considered a slow frame
     * @param numOfLongestFrames determines how many long frames to display in the LogCat
     */
    public FramerateTest(float slowFrameThreshold, int numOfLongestFrames) {
        mSlowFrameThreshold = slowFrameThreshold;
        mLongFramesToTrack = numOfLongestFrames;
    }

    private double currentTime() {
        // Returns seconds either way: 1,500,000,000 ns / 1e9 = 1.5 s, or 1,500 ms / 1000 = 1.5 s.
        return (double) (mUseVsyncTime
                ? FramerateTest.currentVsyncNanos()
                : System.currentTimeMillis()) / (mUseVsyncTime ? 1e9 : 1000.0);
    }

    private static long currentVsyncNanos() {
        return FrameTime.getNanos();
    }

    /**
     * @return true if the test has been started (not yet reported)
     */
    public boolean isActive() {
        return mIsStarted;
    }


    /**
     * Reports statisics about the provided frames
     *
     * This must be called at the end of the user's animation and the test can no longer be called
     * after it is reported until it is started again
     */
    public void report() {
        // Calling this without a running test does nothing.
        if (!mIsStarted) {
            return;
        }

        if (mMethodTrace != MethodTrace.NONE) {
            Debug.stopMethodTracing(); // end method trace
        }

        if (mEnableLogcatMonitor) {
            if (mLogcatMonitor != null) {
                try {
                    mLogcatMonitor.interrupt();
                    // Waits for the reader thread to finish before its reference is dropped.
                    mLogcatMonitor.join();
                    mLogcatMonitor = null;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to join logcat monitor: " + e.getMessage());
                }
            }
        }

        // gather the average frame duration of the plankiest frames
        final List<Integer> longestFrames = new ArrayList<>(mLongestFrames);
        Collections.sort(longestFrames);     // sorted shortest -> longest
        Collections.reverse(longestFrames);  // sorted longest -> shortest

        // builds the list of longest frames for the report
        String longest = "";
        float avg = 0;
        for (int i = 0; i < longestFrames.size(); i++) {
            longest += longestFrames.get(i);
            if (i != longestFrames.size() - 1) {
                longest += " ";
            }
            avg += longestFrames.get(i);
        }

        // calculate the average framedurration for the longest few frames
        avg /= longestFrames.size();
        // With no frames tracked, avg above is 0/0 and logs as NaN. A zero total time makes
        // avg_fps infinite or NaN.
        final double totalTime = mCurrentTime - mStartTime;
        Log.e(TAG, String.format("Report %d gc time=%f num_frames=%d num_slow_frames=%d avg_fps="
                + "%f",
                sReportCounter,
                totalTime,
                mFrames.size(),
                mNumberOfSlowFrames,
                mFrames.size() / totalTime));
        Log.e(TAG, String.format(
                "gc %s, %s",
                String.format(
                        Locale.US,
                        "%d longest frames (ms): %s, Avg: %.1f",
                        mLongFramesToTrack,
                        longest,
                        avg),
                String.format(
                        Locale.US,
                        "Num slow frames (> %d ms): %d",
                        (int) mSlowFrameThreshold,
                        mNumberOfSlowFrames)));

        // One CSV row is written per frame: index, frame ms, seconds since start, and the captured
        // GC lines. Any existing file is overwritten.
        if (mMethodTrace == MethodTrace.FRAME) {
            // create a csv file to hold data about each frame for this report
            final File csvFile = new File(
                    Environment.getExternalStorageDirectory(),
                    "FramerateTest" + "_" + sReportCounter + ".csv");

            try {
                if (!csvFile.exists()) {
                    csvFile.createNewFile();
                }

                // writes each frame into a csv file on the user's SD
                final FileWriter out = new FileWriter(csvFile, false);
                int i = 0;
                for (final FrameData f : mFrames) {
                    out.append(f.printCsv(i++));
                }
                out.close();
            } catch (IOException e) {
                Log.e(
                        TAG,
                        "Couldn't write FramerateTest" + "_" + sReportCounter + ".csv: " + e
                                .getMessage());
            }
        }

        // reset all the member variables once the test is complete
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        // Clearing mIsStarted lets start() run again. start() rebuilds mLongestFrames and mFrames.
        mView = null;
        mFrames.clear();
        mEnableLogcatMonitor = false;
        mMethodTrace = MethodTrace.NONE;
        mIsStarted = false;
    }

    /**
     * Start the test on the specified view
     *
     * @param view segment in which to measure framerate
     * @param methodTrace what level of method logging
     * @param logcat if logcat monitoring is enabled
     * @param useVsyncTime if true, log every measure and layout pass of the view
     */
    public void start(
            final View view,
            final MethodTrace methodTrace,
            final boolean logcat,
            boolean useVsyncTime) {
        // A second start() while running is ignored, so the counter, view and options stay those
        // of the running test.
        if (mIsStarted) {
            return;
        }

        sReportCounter++;

        mIsStarted = true;
        mMethodTrace = methodTrace;
        mEnableLogcatMonitor = logcat;
        mView = view;

        // The listener is added only when useVsyncTime is passed, but report() always removes it.
        if (useVsyncTime) {
            // Tells when a layout and measure of a view has occurred
            mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }

        // allot space to track the user's framerate
        mNumberOfSlowFrames = 0;
        // Vsync time is used whatever the argument, unless FRAME tracing switches it off below.
        mUseVsyncTime = true;
        mLongestFrames = new PriorityQueue<>(mLongFramesToTrack);
        mFrames = new ArrayList<>();

        // starts the logcat monitor if enabled
        if (mEnableLogcatMonitor) {
            mLogcatMonitor = new LogcatMonitor();
            try {
                mLogcatMonitor.start(); // begins reading the logcat
                // Blocks the calling thread for one second. The log is then cleared so the first
                // frame starts empty.
                Thread.sleep(1000); // ms, so it actually starts before dumping
                mLogcatMonitor.resetFrame();
            } catch (Exception e) {
                Log.e(TAG, "Failed to start logcat monitor: " + e.getMessage());
            }
        }

        // begins method logging for the duration of the test
        switch (mMethodTrace) {
            case SINGLE:
                // Trace buffer of 100 * 1024 * 1024 = 104,857,600 bytes.
                Debug.startMethodTracing("FramerateTest" + sReportCounter, 100 * 1024 * 1024);
                break;
            // One trace file per frame, starting with suffix _0000. update() stops each one and
            // opens the next.
            case FRAME:
                // use system timer when creating many method traces
                mUseVsyncTime = false;
                Debug.startMethodTracing("FramerateTest" + "_" + sReportCounter + "_0000");
                break;
            default:
                break;
        }

        // Initial setup of time
        mStartTime = currentTime();
        mCurrentTime = mStartTime;
    }

    /**
     * Records one frame; call once per frame after start()
     */
    public void update() {
        if (!mIsStarted) {
            return;
        }

        // Deal with the first frame.
        if (mUseVsyncTime && (mStartTime == 0)) {
            // Reached only when the start time recorded by start() was 0. This frame then only
            // sets the baseline.
            mStartTime = currentTime();
            mCurrentTime = mStartTime;
            return;
        }

        // Stop tracing for this frame if we are doing method tracing.
        if (mMethodTrace == MethodTrace.FRAME) {
            Debug.stopMethodTracing();
        }

        // Find out how long this frame has taken.
        final int frameTimeInt = (int) ((currentTime() - mCurrentTime) * 1000f);
        // The duration above is truncated to whole ms: a gap of 0.0167 s gives 16.
        String logcat = "";

        // For this frame record logcat messages and append to the stored frames.
        if (mEnableLogcatMonitor && (mLogcatMonitor != null)) {
            logcat = mLogcatMonitor.resetFrame();
        }

        // Collect the data for this frame.
        FrameData frameData = new FrameData(
                frameTimeInt,
                currentTime() - mStartTime,
                logcat);

        // The total time comes from a separate currentTime() call, so it runs slightly past this
        // frame's measured end.
        mFrames.add(frameData);

        // checks if this frame is one of the n longest
        if (mLongestFrames.size() >= mLongFramesToTrack) {
            // Replaces the shortest tracked frame only when this one is strictly longer. A tie
            // keeps the old entry.
            if (frameTimeInt > mLongestFrames.peek()) {
                mLongestFrames.poll();
                mLongestFrames.add(frameTimeInt);
            }
        } else {
            mLongestFrames.add(frameTimeInt);
        }

        // reports a dropped/slow frame
        if (frameTimeInt > mSlowFrameThreshold) {
            // The int duration is compared with a float threshold. With the default 23f, frames of
            // 24 ms and up count as slow.
            Log.i(
                    TAG,
                    "DROPPED FRAME (" + (mFrames.size() - 1) + ") " + frameTimeInt + " ms");
            mNumberOfSlowFrames++;
        }

        // begins tracing the next frame
        if (mMethodTrace == MethodTrace.FRAME) {
            // For example, report 3 with 12 frames recorded opens FramerateTest_3_0012.
            Debug.startMethodTracing(
                    ("FramerateTest" + "_") +
                            String.format(
                                    "%d_%04d",
                                    sReportCounter,
                                    mFrames.size()));
        }

        // The next frame is timed from here, so the time this method takes is not counted.
        mCurrentTime = currentTime();
    }

    /**
     * Reads logcat on its own thread and keeps only lines containing "GC_". It stops when
     * interrupted or when the stream ends.
     */
    public class LogcatMonitor extends Thread {
        // stores logcat info for a frame
        private final StringBuffer mFrameLog = new StringBuffer();

        private LogcatMonitor() {
            // only created by FramerateTest
        }

        /**
         * Returns the GC lines gathered since the last call and empties the buffer. The buffer is
         * a StringBuffer because the reader thread appends to it concurrently.
         */
        public String resetFrame() {
            synchronized (mFrameLog) {
                final String result = mFrameLog.toString();
                mFrameLog.delete(0, mFrameLog.length());

                return result;
            }
        }

        // The logcat process being read, destroyed on interrupt so a blocked read returns.
        private volatile Process mProcess;

        @Override
        public void interrupt() {
            super.interrupt();
            final Process process = mProcess;
            if (process != null) {
                process.destroy();
            }
        }

        @Override
        public void run() {
            BufferedReader bufferedReader = null;
            try {
                final Process syslog = Runtime.getRuntime().exec("logcat");
                mProcess = syslog;
                bufferedReader = new BufferedReader(
                        new InputStreamReader(syslog.getInputStream()),
                        10 * 1024);

                while (!isInterrupted()) {
                    final String line = bufferedReader.readLine();

                    if (line == null) {
                        break;
                    }

                    if (line.contains("GC_")) {
                        // only GC events
                        mFrameLog.append(line);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Logcat monitor exception: " + e.getMessage());
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to close logcat reader: " + e.getMessage());
                    }
                }
                final Process process = mProcess;
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Logs the index of the last recorded frame (-1 before any) and mCurrentTime.
            Log.i(
                    TAG,
                    "Measure and Layout occurred at frame " +
                            (mFrames.size() - 1) +
                            " " +
                            mCurrentTime +
                            " ms");
        }
    };

}
