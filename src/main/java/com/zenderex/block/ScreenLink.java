package com.zenderex.block;

import com.zenderex.block.entity.DisplayBlock;
import com.zenderex.block.entity.DisplayBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Détection, côté serveur comme client, de l'écran contigu construit par toutes les
 * DisplayBlock adjacentes qui partagent la même face.
 *
 * <p>Des blocs contigus forment un seul écran logique. Le bloc qui porte la config est le plus
 * petit bloc du groupe (ordre de BlockPos), en préférant un bloc déjà configuré, et chaque bloc connaît ses
 * coordonnées UV afin que la vidéo affichée occupe les width x height cases (plutôt que d'être écrasée
 * sur chacune).
 */
public final class ScreenLink {
    /**
     * The flood stops once at least this many blocks are collected. A single pass can still add up
     * to four more, so a larger wall yields only part of the group.
     */
    private static final int MAX_BLOCKS = 256;

    private ScreenLink() {}

    /** Une case de la grille : sa position monde et sa sous-région UV dans la vidéo globale. */
    public record Tile(BlockPos pos, int col, int row, float u0, float v0, float u1, float v1) {}

    /**
     * Un écran logique : la face commune, sa dimension en cases, son bloc
     * d'origine (celui qui porte la config) et ses tuiles triées par ligne puis par colonne.
     */
    public record Group(Direction facing, BlockPos controller, int width, int height, List<Tile> tiles) {}

    /** Résout le groupe contenant {@code start} ; s'il ne s'agit pas d'un bloc d'écran, retourne un groupe 1x1 sur place. */
    public static Group find(BlockGetter level, BlockPos start) {
        final BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof DisplayBlock)) {
            // A non-screen block still gets one tile covering the full 0..1 UV range, so callers
            // always receive a usable group.
            return new Group(Direction.NORTH, start.immutable(), 1, 1, List.of(tile(start.immutable(), 0, 0, 1, 1)));
        }
        final Direction facing = startState.getValue(DisplayBlock.FACING);

        // Never empty, because it always contains start.
        final Set<BlockPos> cells = flood(level, start.immutable(), facing);

        int minHoriz = Integer.MAX_VALUE, maxHoriz = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (BlockPos p : cells) {
            final int h = horizKey(p, facing);
            minHoriz = Math.min(minHoriz, h);
            maxHoriz = Math.max(maxHoriz, h);
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        // Keys from 3 to 5 give width 3. Since start is always included, both values are at least
        // 1.
        final int width = Math.max(1, maxHoriz - minHoriz + 1);
        final int height = Math.max(1, maxY - minY + 1);

        final List<Tile> tiles = new ArrayList<>(cells.size());
        BlockPos controller = start.immutable();
        BlockPos urlController = null;
        for (BlockPos p : cells) {
            final int col = horizKey(p, facing) - minHoriz;
            final int row = p.getY() - minY;
            tiles.add(tile(p, col, row, width, height));
            // Le contrôleur est le plus petit bloc qui porte déjà une URL, sinon le plus petit bloc du groupe.
            if (hasUrl(level, p) && (urlController == null || p.compareTo(urlController) < 0)) {
                urlController = p;
            }
            // With no configured block, this falls back to the smallest BlockPos. Every block of a
            // fully flooded group then resolves the same controller, whichever one was clicked.
            if (p.compareTo(controller) < 0) {
                controller = p;
            }
        }
        if (urlController != null) {
            controller = urlController;
        }
        // Ordre d'affichage : ligne par ligne, puis colonne par colonne.
        tiles.sort(Comparator.<Tile>comparingInt(Tile::row).thenComparingInt(Tile::col));
        // Immutable copy; the sorted list is not exposed.
        return new Group(facing, controller, width, height, List.copyOf(tiles));
    }

    /**
     * Bloc réellement affecté quand l'utilisateur configure l'écran à {@code clicked}.
     *
     * <p>Si le contrôleur du groupe est déjà configuré, on redirige vers lui afin
     * que le clic d'un joueur puisse contrôler l'ensemble de l'écran.
     */
    public static BlockPos configTarget(BlockGetter level, BlockPos clicked) {
        // Redirects only when the controller already has a URL. Otherwise the clicked block itself
        // is configured.
        final Group group = find(level, clicked);
        return hasUrl(level, group.controller()) ? group.controller() : clicked.immutable();
    }

    /**
     * Breadth-first search over same-facing DisplayBlocks in the screen's plane. The set both
     * removes duplicates and keeps insertion order.
     */
    private static Set<BlockPos> flood(BlockGetter level, BlockPos start, Direction facing) {
        final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        final LinkedHashSet<BlockPos> cells = new LinkedHashSet<>();
        queue.add(start);
        cells.add(start);
        final Direction[] dirs = planeDirs(facing);
        while (!queue.isEmpty() && cells.size() < MAX_BLOCKS) {
            final BlockPos cur = queue.removeFirst();
            for (Direction d : dirs) {
                final BlockPos next = cur.relative(d);
                if (cells.contains(next)) {
                    continue;
                }
                final BlockState st = level.getBlockState(next);
                if (st.getBlock() instanceof DisplayBlock && st.getValue(DisplayBlock.FACING) == facing) {
                    cells.add(next.immutable());
                    queue.add(next.immutable());
                }
            }
        }
        return cells;
    }

    /**
     * Example: width 3, col 1 gives u 0.333..0.667. Height 2, row 0 gives v 1..0.5. The record's
     * v0 holds the bottom edge and v1 the top, so v0 > v1.
     */
    private static Tile tile(BlockPos pos, int col, int row, int width, int height) {
        final float u0 = (float) col / width;
        final float u1 = (float) (col + 1) / width;
        // row 0 est la ligne du bas : son bord inférieur correspond à v=1.
        final float vBottom = 1f - (float) row / height;
        final float vTop = 1f - (float) (row + 1) / height;
        return new Tile(pos, col, row, u0, vBottom, u1, vTop);
    }

    private static boolean hasUrl(BlockGetter level, BlockPos pos) {
        // Only a block entity with a non-blank URL counts as configured.
        return level.getBlockEntity(pos) instanceof DisplayBlockEntity be && !be.getUrl().isBlank();
    }

    // Clé de position d'un bloc sur l'axe horizontal de la face (plus petite = plus à gauche depuis le joueur).
    // Les blocs d'un même écran contigu ont une plage de clés contiguë.
    private static int horizKey(BlockPos p, Direction facing) {
        // Facing NORTH, x=10 gives key -10. UP and DOWN fall back to x.
        return switch (facing) {
            case NORTH -> -p.getX();
            case SOUTH -> p.getX();
            case WEST -> p.getZ();
            case EAST -> -p.getZ();
            default -> p.getX();
        };
    }

    /**
     * Neighbour directions in the face plane: up, down, and the horizontal axis perpendicular to
     * facing. Vertical facings use east and west.
     */
    private static Direction[] planeDirs(Direction facing) {
        return switch (facing) {
            case WEST, EAST -> new Direction[] { Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH };
            default -> new Direction[] { Direction.UP, Direction.DOWN, Direction.EAST, Direction.WEST };
        };
    }
}
