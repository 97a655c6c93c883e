/*
 * Checks that every field of UpdateDisplayPayload survives its stream codec, and that the server
 * ignores an update sent by a player standing too far from the screen.
 */
package com.zenderex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenderex.GameTest;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class UpdateDisplayPayloadTest extends GameTest {
    @Test
    void everyFieldCrossesTheCodec() {
        // Negative and large coordinates, an accented URL and fractional sizes all exercise the
        // encoding. Nothing may be left unread after decode.
        UpdateDisplayPayload payload = new UpdateDisplayPayload(new BlockPos(-70000, -60, 123456), "https://exemple.fr/é", 300,
            2.5f, 64f, 127.5f, false, true, false, "1080p60");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        UpdateDisplayPayload.CODEC.encode(buffer, payload);
        assertEquals(payload, UpdateDisplayPayload.CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void farPlayerIsIgnored() {
        BlockPos pos = screen(600);
        // Moving from z 14 to z 13 turns a refused update into an accepted one, so the range limit
        // lies between the two. The accepted bare URL gets https added.
        run("tp 600.5 64 14", "tick 1");
        configure(pos, "far.gif", true, "720p60");
        run("tick 1");
        assertEquals("", server(pos).getUrl());
        run("tp 600.5 64 13");
        configure(pos, "near.gif", true, "720p60");
        run("tick 1");
        assertEquals("https://near.gif", server(pos).getUrl());
    }
}
