/*
 * Builds an editing form for one display block and sends the edited values back to the server as a
 * single UpdateDisplayPayload. The constructor copies the entity's values into fields. The toggles
 * and the quality cycle write into those fields at once, while the text boxes are parsed only when
 * Save is pressed. A separate token row stores a Twitch token locally through StreamlinkConfig and
 * refreshes a status line built from StreamlinkLocator and StreamlinkConfig. Save first tries to
 * store any typed token, then parses the number boxes, sends the payload and closes the screen.
 */
package com.zenderex.client.screen;

import com.zenderex.block.entity.DisplayBlockEntity;
import com.zenderex.client.streamlink.StreamlinkConfig;
import com.zenderex.client.streamlink.StreamlinkLocator;
import com.zenderex.network.UpdateDisplayPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.CommonLayouts;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Configuration screen for a display block. */
public class DisplayConfigScreen extends Screen {

	/**
	 * Widths are in GUI pixels. Two HALF_W boxes with the 8-pixel column spacing give 150 + 8 +
	 * 150 = 308, matching CONTENT_W. Three THIRD_W toggles with two 8-pixel gaps give 97 * 3 + 16
	 * = 307.
	 */
	private static final int CONTENT_W = 308;
	private static final int FIELD_H = 20;
	private static final int HALF_W = 150;
	private static final int THIRD_W = 97;
	/**
	 * Holds the title header, the body column and the Save footer; init empties it before
	 * refilling it.
	 */
	private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
	private final BlockPos pos;

	/**
	 * These are working copies of the entity's settings. The toggle and cycle callbacks overwrite
	 * them directly, while url and the three floats are taken from the text boxes only in save().
	 */
	private String url;
	private int volume;
	private float widthBlocks;
	private float heightBlocks;
	private float audioDistance;
	private boolean playing;
	private boolean loop;
	private boolean alternatePlayer;
	private String quality;

	private EditBox urlBox;
	private EditBox widthBox;
	private EditBox heightBox;
	private EditBox distanceBox;
	private EditBox tokenBox;
	private StringWidget statusWidget;

	/**
	 * Only the block position is kept from the entity itself, to address the payload; every other
	 * value is copied so edits stay local until save() sends them.
	 */
	public DisplayConfigScreen(DisplayBlockEntity entity) {
		super(Component.translatable("screen.mydisplay.config"));
		this.pos = entity.getBlockPos();
		this.url = entity.getUrl();
		this.volume = entity.getVolume();
		this.widthBlocks = entity.getScreenWidth();
		this.heightBlocks = entity.getScreenHeight();
		this.audioDistance = entity.getAudioDistance();
		this.playing = entity.isPlaying();
		this.loop = entity.isLoop();
		this.alternatePlayer = entity.isAlternatePlayer();
		this.quality = entity.getQuality();
	}

	@Override
	protected void init() {
		// Clearing first keeps a repeated init call from adding a second set of header, body and
		// footer children.
		layout.removeChildren();
		layout.addTitleHeader(this.title, this.font);

		LinearLayout body = LinearLayout.vertical().spacing(8);
		urlBox = field(CONTENT_W, url, "screen.mydisplay.url", 1024);
		urlBox.setHint(Component.translatable("screen.mydisplay.url.hint"));
		body.addChild(CommonLayouts.labeledElement(
				this.font, urlBox, Component.translatable("screen.mydisplay.url")));

		GridLayout pair = new GridLayout().columnSpacing(8).rowSpacing(8);
		GridLayout.RowHelper row = pair.createRowHelper(2);
		// Width and height share one two-column grid row; the distance box spans the full content
		// width below it.
		widthBox = field(HALF_W, format(widthBlocks), "screen.mydisplay.width", 8);
		heightBox = field(HALF_W, format(heightBlocks), "screen.mydisplay.height", 8);
		distanceBox = field(CONTENT_W, format(audioDistance), "screen.mydisplay.distance", 8);
		row.addChild(CommonLayouts.labeledElement(
				this.font, widthBox, Component.translatable("screen.mydisplay.width")));
		row.addChild(CommonLayouts.labeledElement(
				this.font, heightBox, Component.translatable("screen.mydisplay.height")));
		body.addChild(pair);
		body.addChild(CommonLayouts.labeledElement(
				this.font, distanceBox, Component.translatable("screen.mydisplay.distance")));
		body.addChild(new StringWidget(
				Component.translatable("screen.mydisplay.volume.hint"), this.font)
				.setMaxWidth(CONTENT_W));

		LinearLayout toggles = LinearLayout.horizontal().spacing(8);
		// Each callback stores the new value in the matching field; nothing reaches the server
		// until Save is pressed.
		toggles.addChild(onOff("screen.mydisplay.playing", playing,
				(b, v) -> playing = v));
		toggles.addChild(onOff("screen.mydisplay.loop", loop,
				(b, v) -> loop = v));
		toggles.addChild(onOff("screen.mydisplay.streamlink", alternatePlayer,
				(b, v) -> alternatePlayer = v));
		body.addChild(toggles);

		// Starts on the entity's quality string, shows each label as literal text, and steps
		// through the five listed labels.
		CycleButton<String> qualityCycle = CycleButton
				.builder((String selected) -> Component.literal(selected), quality)
				.withValues("auto", "1080p60", "720p60", "480p", "360p")
				.create(Component.translatable("screen.mydisplay.quality"), (b, v) -> quality = v);
		qualityCycle.setWidth(CONTENT_W);
		body.addChild(qualityCycle);

		body.addChild(new StringWidget(
				Component.translatable("screen.mydisplay.section.twitch"), this.font)
				.setMaxWidth(CONTENT_W));
		// Kept in a field so that saveToken can replace its text after a token is stored.
		statusWidget = new StringWidget(twitchStatus(), this.font).setMaxWidth(CONTENT_W);
		body.addChild(statusWidget);

		LinearLayout tokenRow = LinearLayout.horizontal().spacing(8);
		// The token box starts empty on every init, so a stored token is never shown back, only
		// reported through the status line. Its width plus the 8-pixel gap and the 52-pixel button
		// gives 248 + 8 + 52 = 308.
		tokenBox = field(248, "", "screen.mydisplay.token", 256);
		tokenBox.setHint(Component.translatable("screen.mydisplay.token.hint"));
		tokenRow.addChild(tokenBox);
		tokenRow.addChild(Button.builder(
				Component.translatable("screen.mydisplay.token.save"),
				button -> saveToken())
				.size(52, FIELD_H)
				.build());
		body.addChild(tokenRow);

		layout.addToContents(body);
		layout.addToFooter(Button.builder(
				Component.translatable("screen.mydisplay.save"),
				button -> save())
				.width(200)
				.build());

		// Every widget in the layout must be registered with the screen to be drawn and receive
		// input. The layout is then arranged so positions are computed after all children exist.
		layout.visitWidgets(this::addRenderableWidget);
		repositionElements();
		setInitialFocus(urlBox);
	}

	@Override
	protected void repositionElements() {
		layout.arrangeElements();
	}

	/**
	 * The length limit is set before the value because EditBox.setValue cuts text to the current
	 * maximum. A long URL set first would be truncated to the default limit.
	 */
	private EditBox field(int width, String value, String labelKey, int max) {
		EditBox box = new EditBox(
				this.font, width, FIELD_H, Component.translatable(labelKey));
		box.setMaxLength(max);
		box.setValue(value);
		return box;
	}

	private CycleButton<Boolean> onOff(String labelKey, boolean value,
			CycleButton.OnValueChange<Boolean> change) {
		CycleButton<Boolean> button = CycleButton.onOffBuilder(value)
				.create(Component.translatable(labelKey), change);
		button.setWidth(THIRD_W);
		return button;
	}

	/**
	 * Returning false keeps a single-player world running while the screen is open.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Puts the Streamlink state and the token state on one line, each green when present and gold
	 * when missing. Every call repeats the full Streamlink file search.
	 */
	private Component twitchStatus() {
		boolean streamlink = StreamlinkLocator.available();
		boolean turbo = StreamlinkConfig.load().hasToken();
		Component streamlinkStatus = streamlink
				? Component.translatable("screen.mydisplay.streamlink.ok").withStyle(ChatFormatting.GREEN)
				: Component.translatable("screen.mydisplay.streamlink.missing").withStyle(ChatFormatting.GOLD);
		Component turboStatus = turbo
				? Component.translatable("screen.mydisplay.turbo.ok").withStyle(ChatFormatting.GREEN)
				: Component.translatable("screen.mydisplay.turbo.missing").withStyle(ChatFormatting.GOLD);
		return streamlinkStatus.copy().append(Component.literal("  ·  ")).append(turboStatus);
	}

	/**
	 * Input that is empty after trimming changes nothing. Input that sanitizes to nothing clears
	 * the box and shows the invalid hint. Otherwise the cleaned token is written to the config
	 * file and the status line is refreshed; statusWidget is null before init.
	 */
	private void saveToken() {
		String raw = tokenBox.getValue().trim();
		if (raw.isEmpty()) {
			return;
		}
		if (!StreamlinkConfig.looksLikeToken(raw)) {
			tokenBox.setValue("");
			tokenBox.setHint(Component.translatable("screen.mydisplay.token.invalid"));
			return;
		}
		StreamlinkConfig.load().saveToken(raw);
		tokenBox.setValue("");
		tokenBox.setHint(Component.translatable("screen.mydisplay.token.saved"));
		if (statusWidget != null) {
			statusWidget.setMessage(twitchStatus());
		}
	}

	/**
	 * Calls saveToken first, so a token that was typed but not saved with its own button is stored
	 * too. Each number box keeps the previous value when it does not parse: "abc" in the width box
	 * leaves widthBlocks as it was. Volume is sent as loaded from the entity.
	 */
	private void save() {
		saveToken();
		url = urlBox.getValue();
		audioDistance = parseFloat(distanceBox.getValue(), audioDistance);
		widthBlocks = parseFloat(widthBox.getValue(), widthBlocks);
		heightBlocks = parseFloat(heightBox.getValue(), heightBlocks);
		ClientPlayNetworking.send(new UpdateDisplayPayload(
				pos, url, volume, widthBlocks, heightBlocks, audioDistance,
				playing, loop, alternatePlayer, quality));
		onClose();
	}

	/**
	 * Accepts a comma as the decimal separator: " 2,5 " becomes "2.5" and then 2.5f. Anything
	 * Float.parseFloat rejects returns fallback.
	 */
	private static float parseFloat(String raw, float fallback) {
		try {
			return Float.parseFloat(raw.trim().replace(',', '.'));
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	/**
	 * Whole values print without decimals, so 3.0f gives "3". Other values get one decimal in the
	 * root locale so the separator is always a dot, so 2.5f gives "2.5".
	 */
	private static String format(float value) {
		if (value == (int) value) {
			return Integer.toString((int) value);
		}
		return String.format(Locale.ROOT, "%.1f", value);
	}
}
