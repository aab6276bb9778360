package com.talravan.chess;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Rule
    public StandIn server = new StandIn();

    @Test
    public void opens() {
        assertNotNull(Robolectric.buildActivity(Start.class).setup().get());
        assertNotNull(Robolectric.buildActivity(Room.class).setup().get());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MasaID", "1")).setup().get());
    }
}
