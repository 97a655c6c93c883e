/*
 * Drives the display configuration screen with scripted input, then checks the server block's
 * sizes and the Twitch token file that result.
 */
package com.zenderex.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderex.GameTest;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class DisplayConfigScreenTest extends GameTest {
    @Test
    void numbersParseWithCommaOrKeepTheirValue() {
        BlockPos pos = screen(640);
        // Field 4 gets " 2,5 " and field 6 gets "abc" before click 18 saves. The width is read as
        // 2.5, while the height keeps its existing 5.
        run("tick 1", "sneak on", "use 640 64 -3", "type 4  2,5 ", "type 6 abc", "click 18", "tick 2");
        assertEquals(2.5f, server(pos).getScreenWidth());
        assertEquals(5f, server(pos).getScreenHeight());
    }

    @Test
    void mainSaveAlsoSavesATypedToken() throws Exception {
        screen(680);
        run("tick 1", "sneak on", "use 680 64 -3", "type 16 abcdefghijklmnopqrstuvwxyz", "click 18");
        assertTrue(Files.readString(gameDir.resolve("config/mydisplay-twitch.json")).contains("abcdefghijklmnopqrstuvwxyz"));
    }

    @Test
    void invalidTokenIsRefused() {
        screen(720);
        // After click 17, field 16 is left empty with an Invalid token hint, and no token file is
        // written.
        run("tick 1", "sneak on", "use 720 64 -3", "type 16 not a token!", "click 17");
        assertTrue(run("screen").contains("16 EditBox Twitch token = \"\" (hint: Invalid token)"));
        assertFalse(Files.exists(gameDir.resolve("config/mydisplay-twitch.json")));
    }
}
