/*
 * Covers the CPU check screen, with real shell processes as the running apps: sleep for an idle
 * reader and spinning loops for a busy game. The process CPU manager service collects abnormal
 * apps as its background looper advances. The screen lists those apps together with the battery
 * temperature, and cool down ends the busy app. Each test finds the screen's worker thread by name
 * and drains its looper by hand, in a different order relative to the main looper's scan
 * animation.
 */
package com.alterel.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.HandlerThread;

import com.alterel.boost.R;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class)
// listsTheBusyAppAndCoolsItDown runs first: the CPU service keeps the app of the test that started it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CpuNormalActivityTest {
    private static final String BUSY = "com.example.busygame";
    private static final String QUIET = "com.example.reader";
    /**
     * Every process started by start is kept here and destroyed after each test, so looping shells
     * do not outlive it.
     */
    private final List<Process> mProcs = new ArrayList<>();

    @After
    public void stopProcesses() {
        for (Process p : mProcs) p.destroy();
    }

    /**
     * Starts a real process and returns its pid, cast from long to int, for Device.run.
     */
    private int start(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        mProcs.add(p);
        return (int) p.pid();
    }

    @Test
    public void listsTheBusyAppAndCoolsItDown() throws Exception {
        Device.install(BUSY, "Busy Game", false);
        Device.install(QUIET, "Reader", false);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 380 is 38.0 °C; the broadcast is
        // sticky, so a receiver registered later still gets it.
        Device.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 380));
        // sleep uses no CPU, so the reader stays a normal app through every check below.
        Device.run(QUIET, start("sleep", "120"), 20000);

        // nothing busy: the check ends on the result page that says the CPU is fine
        CpuNormalActivity act = open();
        assertTrue(Screen.text(act), Screen.text(act).contains("CPU usage is low"));

        // a busy app (five spinning processes: the machine is shared, each gets part of a core):
        // the CPU service finds it abnormal over its checks, and the screen lists it
        for (int i = 0; i < 5; i++) Device.run(BUSY, start("sh", "-c", "while :; do :; done"), 10000);
        IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER);
        // Each round advances the service's looper 20 simulated seconds and then sleeps one real
        // second, so the spinning shells build up real CPU time between samples.
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(20));
            Thread.sleep(1000);
        }
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(BUSY, pkgs(cpu.getAbnormalCpuApps()));

        act = open();
        String screen = Screen.text(act);
        assertTrue(screen, screen.contains("Busy Game") && screen.contains("Uses ") && screen.contains("Cool down"));
        assertFalse(screen, screen.contains("Reader"));
        // 38 °C shown in the unit of the locale (en-US: Fahrenheit)
        assertEquals("[100, \u2109]", Screen.drawn(act.findViewById(R.id.cpu_normal_top_temperature)).toString());

        act.findViewById(R.id.data_clean_click_button).performClick();
        // Five simulated seconds after the click: the busy pids are ended, the reader's sleep
        // keeps running, and the service's abnormal list is empty.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(Device.isRunning(BUSY));
        assertTrue(Device.isRunning(QUIET));
        assertEquals("", pkgs(cpu.getAbnormalCpuApps()));
        screen = Screen.text(act);
        assertTrue(screen, screen.contains("CPU temperature"));
    }

    @Test
    public void slowCheckStillListsTheBusyApp() throws Exception {
        Device.install(BUSY, "Busy Game", false);
        Device.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 380));
        for (int i = 0; i < 5; i++) Device.run(BUSY, start("sh", "-c", "while :; do :; done"), 10000);

        // the scan animation ends while the worker thread still samples the CPU (a second)
        CpuNormalActivity act = Robolectric.buildActivity(CpuNormalActivity.class,
                new Intent().putExtra(CpuNormalActivity.FROM_TYPE, CpuNormalActivity.FROM_BOOST_MAIN_RESULT))
                .setup().get();
        // Unlike open, the main looper runs its four seconds before the worker thread is drained,
        // so the sampling result arrives after the animation has ended.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("CPUNormalThread".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        String screen = Screen.text(act);
        assertTrue(screen, screen.contains("Busy Game") && screen.contains("Cool down"));
    }

    private static CpuNormalActivity open() throws Exception {
        CpuNormalActivity act = Robolectric.buildActivity(CpuNormalActivity.class,
                new Intent().putExtra(CpuNormalActivity.FROM_TYPE, CpuNormalActivity.FROM_BOOST_MAIN_RESULT))
                .setup().get();
        // the worker thread measures the CPU while the scan animation runs
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("CPUNormalThread".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return act;
    }

    private static String pkgs(List<AbnormalCpuApp> apps) {
        StringBuilder sb = new StringBuilder();
        // Joins package names with commas; an empty list gives the empty string.
        for (AbnormalCpuApp a : apps) sb.append(sb.length() > 0 ? "," : "").append(a.pkgName);
        return sb.toString();
    }
}
