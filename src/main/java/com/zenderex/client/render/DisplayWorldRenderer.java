package com.zenderex.client.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zenderex.client.media.DisplayMediaManager;
import com.zenderex.client.media.DisplayPerf;
import com.zenderex.client.media.DisplaySession;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Dessine le contenu des displays dans la géométrie des niveaux, après les éléments solides du
 * monde.
 *
 * Le rendu passe par un {@link StagedVertexBuffer} partagé par tous les écrans.
 */
public final class DisplayWorldRenderer {

	/** Couleur modulée au-delà de 1 : l'écran paraît lumineux. */
	private static final Vector4f COLOR_MODULATOR = new Vector4f(1.7F, 1.7F, 1.7F, 1);

	// Décalage et matrice de texture neutres, écrits dans l'uniform DynamicTransforms.
	private static final Vector3f MODEL_OFFSET = new Vector3f();
	private static final Matrix4f TEXTURE_MATRIX = new Matrix4f();

	private static final StagedVertexBuffer BUFFER = new StagedVertexBuffer(() -> "MyDisplay screens", 128 * 1024 * 6);
	private static final RenderPipeline PIPELINE = RenderPipelines.ENTITY_CUTOUT;

	/** Décalage du panneau devant la face du bloc, sur l'axe de regard. */
	private static final float LIP = 0.02F;

	/**
	 * This is replaced as a whole by extract and never modified in place. draw pairs each draw
	 * with screens.get(i), so the two lists must keep the same order.
	 */
	private List<ScreenSubmit> screens = List.of();

	/** Collecte les sessions pendant l'extraction, dessine pendant le rendu des niveaux. */
	public void register() {
		LevelExtractionEvents.END_EXTRACTION.register(this::extract);
		LevelRenderEvents.AFTER_SOLID_FEATURES.register(this::draw);
	}

	/** Relève les sessions qui ont une texture à montrer, à portée de la caméra. */
	private void extract(LevelExtractionContext context) {
		List<ScreenSubmit> next = new ArrayList<>();
		Vec3 camera = context.levelState().cameraRenderState.pos;
		for (DisplaySession session : DisplayMediaManager.sessions()) {
			GpuTextureView view = session.textureView();
			// Sessions without a texture get no panel; DisplayBlockEntityRenderer shows their
			// label instead. Screens past the draw distance are left out.
			if (view == null || !DisplayPerf.shouldDraw(camera, session)) continue;
			next.add(new ScreenSubmit(session.pos().getX(), session.pos().getY(), session.pos().getZ(),
				session.facing(), session.width(), session.height(), view));
		}
		screens = next;
	}

	private void draw(LevelRenderContext context) {
		// Returning here skips upload and endFrame for frames with no screen.
		if (screens.isEmpty()) return;
		// Sans format de sommets pour le pipeline, il n'y a rien à dessiner.
		VertexFormat formatBinding = PIPELINE.getVertexFormatBinding(0);
		if (formatBinding == null) return;

		PoseStack matrices = context.poseStack();
		Vec3 camera = context.levelState().cameraRenderState.pos;
		Minecraft client = Minecraft.getInstance();

		// PASSE 1 : tous les draws sont construits dans le même buffer.
		List<StagedVertexBuffer.Draw> draws = new ArrayList<>(screens.size());
		for (ScreenSubmit screen : screens) {
			// Le tri des sommets ne s'applique qu'aux quads.
			PrimitiveTopology primitive = PIPELINE.getPrimitiveTopology();
			StagedVertexBuffer.Draw draw = BUFFER.appendDraw(formatBinding, primitive,
				primitive == PrimitiveTopology.QUADS ? RenderSystem.getProjectionType().vertexSorting() : null);
			VertexConsumer consumer = BUFFER.getVertexBuilder(draw);

			// Les coordonnées du panneau deviennent relatives à la caméra.
			matrices.pushPose();
			// Positions below are in blocks from the block's minimum corner, made relative to the
			// camera.
			matrices.translate(screen.x() - camera.x, screen.y() - camera.y, screen.z() - camera.z);
			emitPanel(matrices.last(), consumer, screen);
			matrices.popPose();

			// Exactly one draw per screen, even for faces that emit no vertices, keeps indices
			// aligned with screens.
			draws.add(draw);
		}
		// PASSE 2 : un seul envoi pour tous les draws.
		BUFFER.upload();

		// PASSE 3 : un draw par écran, chacun avec sa texture.
		for (int i = 0; i < draws.size(); i++) {
			StagedVertexBuffer.ExecuteInfo info = BUFFER.getExecuteInfo(draws.get(i));
			// A draw without execute info is skipped, and the pairing by index still holds.
			if (info != null) dispatch(client, info, screens.get(i).texture());
		}

		// This is called once, after every dispatch of the frame.
		BUFFER.endFrame();
	}

	private void emitPanel(PoseStack.Pose pose, VertexConsumer consumer, ScreenSubmit screen) {
		// Pleine luminosité.
		int light = 15728880;
		int overlay = OverlayTexture.NO_OVERLAY;
		float w = screen.width();
		float h = screen.height();
		// The panel sits this far out from the face, so it never shares depth with the block face.
		float lip = LIP;

		// Les sommets partent dans l'ordre u,v (0,1) → (1,1) → (1,0) → (0,0) : l'image apparaît
		// droite sur chaque face.
		switch (screen.facing()) {
			case SOUTH -> quad(pose, consumer, light, overlay,
				0, 0, 1 + lip, 0, 1,
				w, 0, 1 + lip, 1, 1,
				w, h, 1 + lip, 1, 0,
				0, h, 1 + lip, 0, 0,
				0, 0, 1);
			case NORTH -> quad(pose, consumer, light, overlay,
				1, 0, -lip, 0, 1,
				1 - w, 0, -lip, 1, 1,
				1 - w, h, -lip, 1, 0,
				1, h, -lip, 0, 0,
				0, 0, -1);
			case EAST -> quad(pose, consumer, light, overlay,
				1 + lip, 0, 1, 0, 1,
				1 + lip, 0, 1 - w, 1, 1,
				1 + lip, h, 1 - w, 1, 0,
				1 + lip, h, 1, 0, 0,
				1, 0, 0);
			case WEST -> quad(pose, consumer, light, overlay,
				-lip, 0, 0, 0, 1,
				-lip, 0, w, 1, 1,
				-lip, h, w, 1, 0,
				-lip, h, 0, 0, 0,
				-1, 0, 0);
			// Les faces haut et bas n'ont pas de panneau.
			default -> {}
		}
	}

	/**
	 * The four vertices go in the given order. The pipeline reads them as one quad.
	 */
	private void quad(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
					  float x0, float y0, float z0, float u0, float v0,
					  float x1, float y1, float z1, float u1, float v1,
					  float x2, float y2, float z2, float u2, float v2,
					  float x3, float y3, float z3, float u3, float v3,
					  float nx, float ny, float nz) {
		vertex(pose, consumer, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
		vertex(pose, consumer, x1, y1, z1, u1, v1, light, overlay, nx, ny, nz);
		vertex(pose, consumer, x2, y2, z2, u2, v2, light, overlay, nx, ny, nz);
		vertex(pose, consumer, x3, y3, z3, u3, v3, light, overlay, nx, ny, nz);
	}

	private void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int light, int overlay, float nx, float ny, float nz) {
		consumer.addVertex(pose, x, y, z)
			.setColor(255, 255, 255, 255)
			.setUv(u, v)
			.setOverlay(overlay)
			.setLight(light)
			.setNormal(pose, nx, ny, nz);
	}

	/** Dessine un écran avec la texture de sa session. */
	private void dispatch(Minecraft client, StagedVertexBuffer.ExecuteInfo info, GpuTextureView texture) {
		// The model-view matrix is copied, and COLOR_MODULATOR scales the texture colour by 1.7.
		GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
			RenderSystem.getModelViewMatrixCopy(), COLOR_MODULATOR, MODEL_OFFSET, TEXTURE_MATRIX);

		// Dessin dans la cible principale, avec sa profondeur pour le test de profondeur.
		RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
		GpuTextureView colorTexture = mainTarget.getColorTextureView();
		// With no colour target there is nothing to draw into.
		if (colorTexture == null) return;

		// Linear filtering is for the image; nearest is for the overlay and lightmap lookups.
		GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
		GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
		// Each screen opens its own render pass, because each one binds a different Sampler0.
		try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder()
			.createRenderPass(() -> "mydisplay screens", colorTexture, Optional.empty(),
				mainTarget.getDepthTextureView(), OptionalDouble.empty())) {
			renderPass.setPipeline(PIPELINE);
			RenderSystem.bindDefaultUniforms(renderPass);
			renderPass.setUniform("DynamicTransforms", dynamicTransforms);
			renderPass.bindTexture("Sampler0", texture, linear);
			renderPass.bindTexture("Sampler1", client.gameRenderer.overlayTexture().getTextureView(), nearest);
			GpuTextureView lightmap = client.gameRenderer.lightmap();
			// Without a lightmap, Sampler2 is left unbound.
			if (lightmap != null) renderPass.bindTexture("Sampler2", lightmap, nearest);
			renderPass.setVertexBuffer(0, info.vertexBuffer().slice());
			renderPass.setIndexBuffer(info.indexBuffer(), info.indexType());
			renderPass.drawIndexed(info.indexCount(), 1, info.firstIndex(), info.baseVertex(), 0);
		}
	}

	/** Libère le buffer partagé des écrans. */
	public static void close() {
		// The buffer is shared by every screen, so close it only when no more screens will be
		// drawn.
		BUFFER.close();
	}

	/**
	 * x, y and z are the block position; width and height are in blocks.
	 */
	private record ScreenSubmit(int x, int y, int z, Direction facing, float width, float height, GpuTextureView texture) {}
}
