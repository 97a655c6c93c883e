package com.zenderex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.media.DisplaySession;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Dessine une étiquette sur le display quand il n'y a pas d'image à montrer. Le panneau lui-même
 * est dessiné par {@link DisplayWorldRenderer}, dans la géométrie des niveaux.
 */
public class DisplayBlockEntityRenderer implements BlockEntityRenderer<DisplayBlockEntity, DisplayBlockEntityRenderer.State> {

	/**
	 * Returning true keeps the label from being culled against the block's own bounds.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	/** Portée d'affichage généreuse. */
	public int getViewDistance() {
		return 128;
	}

	public DisplayBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

	/** État de rendu : ce qu'il faut afficher quand il n'y a pas d'image. */
	public static class State extends BlockEntityRenderState {
		private String status = "";
		private String url = "";
		private boolean playing;
		private boolean hasFrame;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(DisplayBlockEntity blockEntity, State state, float tickProgress, Vec3 cameraPos, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, tickProgress, cameraPos, crumblingOverlay);
		DisplaySession session = DisplayMediaManager.sessionFor(blockEntity.getLevel(), blockEntity.getBlockPos());
		// With no session yet, an ellipsis stands in for the status text.
		state.status = session == null ? "…" : session.status();
		state.url = blockEntity.getUrl();
		state.playing = blockEntity.isPlaying();
		// This is the same test as DisplayWorldRenderer.extract (a non-null texture view), so the
		// label and the panel are chosen by one rule.
		state.hasFrame = session != null && session.textureView() != null;
	}

	@Override
	public void submit(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState) {
		// Une image existe : c'est DisplayWorldRenderer qui l'affiche.
		if (state.hasFrame) return;
		if (state.url == null || state.url.isBlank()) {
			// Aucune URL : on affiche l'invite de réglage.
			submitLabel(state, matrices, queue, cameraState, "Sneak + clic droit : réglages");
			return;
		}
		// Une URL est réglée : on affiche l'état de la session.
		submitLabel(state, matrices, queue, cameraState, state.status);
	}

	private void submitLabel(State state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState, String text) {
		matrices.pushPose();
		// This is the block centre, just above mid-height. The camera orientation then turns the
		// label to face the viewer.
		matrices.translate(0.5, 0.55, 0.5);
		matrices.mulPose(cameraState.orientation);
		// The negative Y undoes font coordinates growing downward, and one font pixel becomes
		// 0.025 block.
		matrices.scale(0.025F, -0.025F, 0.025F);
		Component component = Component.literal(text);
		// This is a rough centring that assumes about 5 font pixels per character: 10 characters
		// give -25 pixels, about 0.63 block.
		float x = -component.getString().length() * 2.5F;
		// SEE_THROUGH draws the text through blocks; -1 gives opaque white.
		queue.submitText(matrices, x, 0, component.getVisualOrderText(), false,
			Font.DisplayMode.SEE_THROUGH, state.lightCoords, -1, 0, 0);
		matrices.popPose();
	}
}
