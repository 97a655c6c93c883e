// Stand-in for Minecraft's client start (net.minecraft): loads the mods from fabric.mod.json into one
// singleplayer world and takes the player's actions as typed commands, one a line.
package net.minecraft.client.main;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.watermedia.api.media.MediaAPI;

public final class Main {
    /** The block item the player holds. */
    private static final Identifier HELD_ITEM = Identifier.fromNamespaceAndPath("mydisplay", "display");

    private static Minecraft client;
    private static IntegratedServer server;
    private static ServerPlayer serverPlayer;
    private static Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers;
    private static List<RenderPass.Drawn> panels = List.of();
    private static final List<String> labels = new ArrayList<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        boot();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                System.out.println(line.isBlank() ? "" : execute(line.trim()));
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception);
            }
        }
        stop();
        System.exit(0);
    }

    /** Loads the mods, then opens the world with the player at 0.5 64 0.5 looking north. Once a JVM. */
    public static synchronized void boot() {
        if (client != null) {
            return;
        }
        client = new Minecraft();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        server = new IntegratedServer();
        serverPlayer = new ServerPlayer(server.overworld());
        server.getPlayerList().getPlayers().add(serverPlayer);
        client.setSingleplayerServer(server);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        for (Player player : players()) {
            player.setPos(0.5, 64, 0.5);
            player.setYRot(180);
        }
    }

    public static Minecraft client() {
        return client;
    }

    public static IntegratedServer server() {
        return server;
    }

    private static List<Player> players() {
        return List.of(serverPlayer, client.player);
    }

    /** Runs one command and returns what it prints. */
    public static String execute(String line) {
        String[] words = line.split("\\s+", 3);
        String[] args = line.split("\\s+");
        return switch (words[0]) {
            case "tick" -> tick(Integer.parseInt(args[1]));
            case "tp" -> each(player -> player.setPos(number(args, 1), number(args, 2), number(args, 3)));
            case "look" -> each(player -> {
                player.setYRot((float) number(args, 1));
                player.setXRot((float) number(args, 2));
            });
            case "sneak" -> each(player -> player.setShiftKeyDown(args[1].equals("on")));
            case "place" -> place(blockPos(args));
            case "use" -> use(blockPos(args));
            case "break" -> breakBlock(blockPos(args));
            case "screen" -> describeScreen();
            case "type" -> {
                ((EditBox) widget(args[1])).setValue(words.length > 2 ? words[2] : "");
                yield "typed";
            }
            case "click" -> {
                ((AbstractButton) widget(args[1])).onPress();
                yield "clicked";
            }
            case "close" -> {
                client.gui.screen().onClose();
                yield "closed";
            }
            case "frame" -> describeFrame();
            case "media" -> String.join("\n", MediaAPI.players().stream().map(Object::toString).toList());
            case "save-reload" -> saveReload();
            default -> "unknown command: " + words[0];
        };
    }

    private static double number(String[] args, int index) {
        return Double.parseDouble(args[index]);
    }

    private static BlockPos blockPos(String[] args) {
        return BlockPos.containing(number(args, 1), number(args, 2), number(args, 3));
    }

    private static String each(Consumer<Player> action) {
        players().forEach(action);
        return "ok";
    }

    private static AbstractWidget widget(String number) {
        return client.gui.screen().children().get(Integer.parseInt(number));
    }

    /** N ticks at 20 a second: server tasks and level, client tasks, level and END_CLIENT_TICK, then a frame. */
    public static String tick(int count) {
        for (int i = 0; i < count; i++) {
            long next = System.nanoTime() + 50_000_000L;
            server.tickServer();
            client.tick();
            // One frame follows each tick here; Minecraft draws frames independently of the tick
            // rate, often several per tick.
            renderFrame();
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return "game time " + server.overworld().getGameTime();
    }

    /** The held block item, placed through the block's placement rule: the client predicts it, then the server places it. */
    public static String place(BlockPos pos) {
        BlockItem item = (BlockItem) BuiltInRegistries.ITEM.getValue(HELD_ITEM);
        item.place(new BlockPlaceContext(client.level, client.player, pos));
        InteractionResult result = item.place(new BlockPlaceContext(server.overworld(), serverPlayer, pos));
        return result == InteractionResult.SUCCESS ? "placed " + server.overworld().getBlockState(pos).getBlock().getClass().getSimpleName() : "cannot place";
    }

    /** The client breaks the block at once, then the server does. */
    public static String breakBlock(BlockPos pos) {
        // Replaces the block with air directly; Minecraft breaks through the game mode, which runs
        // the block's break hooks and drops.
        client.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), 3) ? "broken" : "nothing to break";
    }

    /** A right click with an empty hand: the client's block use, then the server's. */
    public static String use(BlockPos pos) {
        InteractionResult clientResult = use(client.level, client.player, pos);
        use(server.overworld(), serverPlayer, pos);
        Screen screen = client.gui.screen();
        return clientResult + (screen == null ? "" : ", screen: " + screen.getTitle().getString());
    }

    private static InteractionResult use(Level level, Player player, BlockPos pos) {
        // The hit is always the block's centre on the face toward the player; Minecraft takes the
        // point and face from the crosshair ray.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), player.getDirection().getOpposite(), pos, false);
        return level.getBlockState(pos).useWithoutItem(level, player, hit);
    }

    /** Every block entity saved, then a fresh one loaded from its tag, as a chunk unloaded and loaded again. */
    public static String saveReload() {
        ServerLevel level = server.overworld();
        for (BlockEntity old : level.blockEntities()) {
            level.setBlockEntity(BlockEntity.loadStatic(old.getBlockPos(), old.getBlockState(), old.saveWithoutMetadata(null), null));
        }
        for (BlockEntity old : client.level.blockEntities()) {
            BlockEntity saved = level.getBlockEntity(old.getBlockPos());
            if (saved != null) {
                client.level.setBlockEntity(BlockEntity.loadStatic(old.getBlockPos(), old.getBlockState(), saved.getUpdateTag(null), null));
            }
        }
        return "reloaded " + level.blockEntities().size() + " block entities";
    }

    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(client));
    }

    /** Block-entity renderers, then the extraction and render events; the stand-in device records the draws. */
    public static void renderFrame() {
        RenderSystem.getDevice().drawn().clear();
        labels.clear();
        LevelRenderState levelState = new LevelRenderState();
        levelState.cameraRenderState.pos = client.player.getEyePosition(1.0F);
        levelState.cameraRenderState.orientation = new Quaternionf().rotationYXZ(
            (float) Math.toRadians(180 - client.player.getYRot()), (float) Math.toRadians(-client.player.getXRot()), 0);
        // Every block entity with a renderer is drawn here, however far; Minecraft skips those
        // outside the view or beyond the renderer's view distance.
        for (BlockEntity blockEntity : client.level.blockEntities()) {
            BlockEntityRenderer<?, ?> renderer = renderers.get(blockEntity.getType());
            if (renderer != null) {
                submit(renderer, blockEntity, levelState);
            }
        }
        LevelExtractionEvents.END_EXTRACTION.listeners().forEach(listener -> listener.endExtraction(new LevelExtractionContext(levelState)));
        LevelRenderEvents.AFTER_SOLID_FEATURES.listeners().forEach(listener -> listener.afterSolidFeatures(new LevelRenderContext(new PoseStack(), levelState)));
        panels = List.copyOf(RenderSystem.getDevice().drawn());
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void submit(BlockEntityRenderer<T, S> renderer, BlockEntity blockEntity, LevelRenderState levelState) {
        S state = renderer.createRenderState();
        // The partial tick is always 1 here; Minecraft passes the frame's interpolation fraction.
        renderer.extractRenderState((T) blockEntity, state, 1.0F, levelState.cameraRenderState.pos, null);
        String at = blockEntity.getBlockPos().toShortString();
        renderer.submit(state, new PoseStack(), (pose, x, y, text, shadow, mode, light, color, background, outline) ->
            labels.add("label at " + at + ": " + text.text()), levelState.cameraRenderState);
    }

    /** Each panel drawn in the last frame, with its texture's centre pixel, then each label. */
    public static String describeFrame() {
        List<String> lines = new ArrayList<>();
        Vec3 camera = client.player.getEyePosition(1.0F);
        for (RenderPass.Drawn drawn : panels) {
            Vector3f origin = drawn.vertices().origin();
            GpuTexture texture = drawn.sampler0().texture();
            int width = texture.getWidth(0);
            int height = texture.getHeight(0);
            lines.add("panel at " + BlockPos.containing(origin.x + camera.x + 0.5, origin.y + camera.y + 0.5, origin.z + camera.z + 0.5).toShortString()
                + " texture " + texture.getLabel() + " " + width + "x" + height
                + " centre #" + String.format("%06x", texture.rgb(width / 2, height / 2)));
        }
        lines.addAll(labels);
        return lines.isEmpty() ? "nothing drawn" : String.join("\n", lines);
    }

    public static String describeScreen() {
        Screen screen = client.gui.screen();
        if (screen == null) {
            return "no screen";
        }
        List<String> lines = new ArrayList<>(List.of(screen.getTitle().getString()));
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String line = i + " " + widget.getClass().getSimpleName() + " " + widget.getMessage().getString();
            if (widget instanceof EditBox box) {
                line += " = \"" + box.getValue() + "\"" + (box.getHint() == null ? "" : " (hint: " + box.getHint().getString() + ")");
            }
            lines.add(line);
        }
        return String.join("\n", lines);
    }
}
