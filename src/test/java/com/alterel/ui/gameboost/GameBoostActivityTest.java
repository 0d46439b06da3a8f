/*
 * Checks that the game boost grid lists only the installed games. Two game packages and a notes
 * app are installed, the screen is built and its main looper drained, and the titles of the grid's
 * child views are gathered and compared.
 */
package com.alterel.ui.gameboost;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GameBoostActivityTest {

    @Test
    public void listsTheInstalledGames() {
        Device.install("com.mojang.minecraftpe", "Minecraft", false);
        Device.install("com.supercell.clashofclans", "Clash of Clans", false);
        Device.install("com.example.notes", "Notes", false);
        Intent intent = new Intent().setClassName(Device.app(), GameBoostActivity.class.getName());
        GameBoostActivity act = Robolectric.buildActivity(GameBoostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = act.findViewById(R.id.game_gridview);
        // A TreeSet sorts the titles and drops duplicates, so the expected string does not depend
        // on grid order.
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.game_title)).getText().toString());
        }
        assertEquals("[Clash of Clans, Minecraft]", shown.toString());
    }
}
