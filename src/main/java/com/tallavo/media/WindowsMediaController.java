package com.tallavo.media;

import com.sun.jna.Platform;
import com.tallavo.TallaVoMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Media source on Windows via SMTC (System Media Transport Controls): it shows the current
 * track of whichever app is registered with the Windows media controls.
 *
 * <p>Track info is read by a background PowerShell process that calls the WinRT SMTC API
 * ({@code GlobalSystemMediaTransportControlsSessionManager::RequestAsync()}) in a loop and
 * prints one line per cycle: {@code title|artist|status}. The process is spawned by the
 * thread started in {@link #start()}; {@link #stop()} ends the loop. On a non-Windows OS
 * supported stays false and the provider is silent.
 */
public class WindowsMediaController implements MediaProvider {

    /** Polling interval for the media metadata. */
    private static final long POLL_INTERVAL_MS = 2000;

    /** One-shot metadata status script (used by pollStatus and sendCommand). */
    private static final String PS_STATUS = String.join(";",
        // UTF-8 on the output pipe, so non-Latin titles aren't turned into mojibake.
        "[Console]::OutputEncoding=[Text.Encoding]::UTF8",
        "Add-Type -AssemblyName System.Runtime.WindowsRuntime",
        "$null=[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]",
        "$asm=[System.WindowsRuntimeSystemExtensions].GetMethods()|?{$_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'}",
        "$g=$asm|?{$_.IsGenericMethod}|select -First 1",
        "$m=$g.MakeGenericMethod([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])",
        "$op=$m.Invoke($null,@([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()))",
        "$null=$op.Wait(3000)",
        "$ss=@($op.Result.GetSessions())|select -First 1",
        "if($ss){$p=$g.MakeGenericMethod([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])",
        "$op2=$p.Invoke($null,@($ss.TryGetMediaPropertiesAsync()));$null=$op2.Wait(3000)",
        "$st='';try{$st=[string]$ss.GetPlaybackInfo().PlaybackStatus}catch{}",
        "Write-Output ($op2.Result.Title+'|'+$op2.Result.Artist+'|'+$st)}else{Write-Output '||'}"
    );

    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * This starts as an empty snapshot, so current() never returns null.
     */
    private final AtomicReference<MediaInfo> current = new AtomicReference<>(emptyInfo());
    /**
     * The field is volatile because it is written by start() and may be read from other threads.
     */
    private volatile boolean supported;
    private Thread thread;

    private static MediaInfo emptyInfo() {
        return new MediaInfo(null, null, null, false);
    }

    /** Path to powershell.exe; falls back to {@code powershell} on the PATH if it can't be started. */
    private static volatile String powershellPath =
            "C:\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe";

    /** Starts the background polling thread (Windows only). */
    public void start() {
        // On a non-Windows OS, no thread is started and current() keeps returning the empty
        // snapshot.
        if (!Platform.isWindows()) {
            supported = false;
            TallaVoMod.LOGGER.info("SMTC media control not supported on this OS");
            return;
        }
        supported = true;
        running.set(true);
        thread = new Thread(this::runLoop, "TallaVo-Media");
        // Daemon thread, so the polling loop never keeps the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the background polling loop. */
    public void stop() {
        running.set(false);
        // The interrupt wakes the 5-second sleep. A blocked readLine only returns when the script
        // prints its next line or the process ends.
        if (thread != null) thread.interrupt();
    }

    /** {@code true} if SMTC integration was started (Windows OS). */
    public boolean isSupported() { return supported; }

    @Override public MediaInfo current() { return current.get(); }

    /**
     * ONE long-running PowerShell process calls the WinRT SMTC API in a loop (sleeping 2500ms
     * between cycles) and outputs ONE line per iteration: {@code
     * title|Artist|Playing/Paused}. Java reads these lines with a BufferedReader.
     */
    private void runLoop() {
        // One script for all iterations; Start-Sleep sits inside the PowerShell loop.
        String loopScript = "[Console]::OutputEncoding=[Text.Encoding]::UTF8;"
                + "Add-Type -AssemblyName System.Runtime.WindowsRuntime;"
                + "$null=[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime];"
                + "$asm=[System.WindowsRuntimeSystemExtensions].GetMethods()|?{$_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'};"
                + "$g=$asm|?{$_.IsGenericMethod}|select -First 1;"
                + "$m=$g.MakeGenericMethod([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]);"
                + "$p=$g.MakeGenericMethod([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties]);"
                + "while($true){try{"
                + "$op=$m.Invoke($null,@([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()));"
                + "$null=$op.Wait(2000);"
                + "$ss=@($op.Result.GetSessions())|select -First 1;"
                + "if($ss){$op2=$p.Invoke($null,@($ss.TryGetMediaPropertiesAsync()));"
                + "$null=$op2.Wait(2000);"
                + "$st='';try{$st=[string]$ss.GetPlaybackInfo().PlaybackStatus}catch{};"
                + "[Console]::WriteLine(($op2.Result.Title+'|'+$op2.Result.Artist+'|'+$st))}"
                + "else{[Console]::WriteLine('||')}}"
                + "catch{[Console]::WriteLine('||')};"
                + "Start-Sleep -Milliseconds 2500}";

        while (running.get() && !Thread.currentThread().isInterrupted()) {
            Process proc = null;
            try {
                try {
                    // The absolute System32 path is tried first. If it cannot be started,
                    // powershell is looked up on the PATH.
                    proc = new ProcessBuilder(powershellPath,
                            "-NoProfile", "-STA", "-ExecutionPolicy", "Bypass", "-Command", loopScript).start();
                } catch (IOException ignored) {
                    proc = new ProcessBuilder("powershell",
                            "-NoProfile", "-STA", "-ExecutionPolicy", "Bypass", "-Command", loopScript).start();
                }

                try (BufferedReader r = new BufferedReader(new InputStreamReader(
                        proc.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while (running.get() && (line = r.readLine()) != null) {
                        // Trailing empty fields are kept, so an empty status still gives three
                        // parts and "||" becomes the empty snapshot through its blank title. A
                        // title containing '|' shifts the fields.
                        String[] parts = line.split("\\|", -1);
                        if (parts.length >= 3 && !parts[0].isBlank()) {
                            // Any status other than "Playing" (Paused, Stopped or empty) counts as
                            // not playing.
                            boolean playing = "Playing".equalsIgnoreCase(parts[2].trim());
                            current.set(new MediaInfo(parts[0].trim(),
                                    parts[1].isBlank() ? null : parts[1].trim(),
                                    null, playing));
                        } else {
                            current.set(emptyInfo());
                        }
                    }
                }
            } catch (Throwable ignored) {
                current.set(emptyInfo());
            } finally {
                // The PowerShell loop never exits on its own, so the process is killed whenever
                // reading stops.
                if (proc != null) proc.destroyForcibly();
            }
            // The process ended or failed — wait 5 seconds and restart
            try { Thread.sleep(5000); } catch (InterruptedException e) {
                // Restore the interrupt flag so the loop condition also sees it.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private MediaInfo pollStatus() throws Exception {
        String out = runPowerShell(PS_STATUS);
        if (out == null) return emptyInfo();

        // A blank title means there's no active session.
        String[] parts = out.split("\\|", -1);
        // Same parsing as runLoop: a blank title or fewer than three fields means no active
        // session.
        if (parts.length >= 3 && !parts[0].isBlank()) {
            boolean playing = "Playing".equalsIgnoreCase(parts[2].trim());
            return new MediaInfo(parts[0].trim(), parts[1].isBlank() ? null : parts[1].trim(), null, playing);
        }
        return emptyInfo();
    }

    /**
     * Play/pause toggles based on the last known status from SMTC — falls back to
     * "play" before any status has arrived.
     */
    @Override public void playPause() { sendCommand(current().playing() ? "pause" : "play"); }

    /** Next track via SMTC ({@code TrySkipNextAsync}). */
    @Override public void next() { sendCommand("next"); }

    /** Previous track via SMTC ({@code TrySkipPreviousAsync}). */
    @Override public void previous() { sendCommand("prev"); }

    /**
     * Sends a single transport command (play |
     * pause | next | prev) through the one-shot status script, on its own short-lived
     * thread so the caller is never blocked.
     */
    private void sendCommand(final String cmd) {
        Thread t = new Thread(() -> {
            try {
                // The command goes into the script as a quoted PowerShell string. Only the fixed
                // words from next(), previous() and playPause() reach it.
                String withCmd = "$cmd='" + cmd + "';" + PS_STATUS;
                // Replace the status read with the requested command on the active session.
                withCmd = withCmd.replace(
                        "$st='';try{$st=[string]$ss.GetPlaybackInfo().PlaybackStatus}catch{}",
                        "switch($cmd){'play'{$null=$ss.TryPlayAsync()}'pause'{$null=$ss.TryPauseAsync()}"
                      + "'next'{$null=$ss.TrySkipNextAsync()}'prev'{$null=$ss.TrySkipPreviousAsync()}};Write-Output 'OK'");
                runPowerShell(withCmd);
            } catch (Throwable ex) {
                TallaVoMod.LOGGER.warn("SMTC command '{}' failed: {}", cmd, ex.toString());
            }
        }, "TallaVo-Media-Cmd");
        // Daemon thread, so a hung command never blocks shutdown.
        t.setDaemon(true);
        t.start();
    }

    /** Runs the script via PowerShell (one-shot) — returns the first line of output, or
     *  null if the process doesn't exit within 4 seconds. */
    private static String runPowerShell(String script) throws Exception {
        Process p;
        try {
            p = new ProcessBuilder(powershellPath,
                    "-NoProfile", "-STA", "-ExecutionPolicy", "Bypass", "-Command", script).start();
        } catch (IOException ex) {
            p = new ProcessBuilder("powershell",
                    "-NoProfile", "-STA", "-ExecutionPolicy", "Bypass", "-Command", script).start();
        }
        try {
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    p.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first output line is read.
                line = r.readLine();
            }
            // After 4 seconds without exiting, the process is killed and null is returned.
            if (p.waitFor(4, TimeUnit.SECONDS)) return line;
            p.destroyForcibly();
            return null;
        } finally {
            p.destroyForcibly(); // safe to call after normal exit too
        }
    }

}
