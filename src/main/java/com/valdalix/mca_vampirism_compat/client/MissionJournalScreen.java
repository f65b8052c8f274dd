/*
 * Client-side book screen that shows mission journal pages sent by the server, paired with a guide
 * book screen that it switches to and from through bookmark tabs. Incoming payloads reach receive
 * through the bridge installed at client setup. An open payload shows the guide, and later
 * payloads with a matching session refresh whichever of the two screens is showing. The journal
 * never turns pages locally: page turns, tracking toggles and a once-per-second poll each send a
 * request carrying the session, and the reply arrives as a new payload. Text is word-wrapped into
 * positioned lines, clipped to a fixed window and scrolled with the mouse wheel.
 */
package com.valdalix.mca_vampirism_compat.client;

import com.valdalix.mca_vampirism_compat.book.OccultArtsBook;
import com.valdalix.mca_vampirism_compat.item.OccultArtsBookItem;
import com.valdalix.mca_vampirism_compat.network.MissionJournalClientBridge;
import com.valdalix.mca_vampirism_compat.network.MissionJournalPayload;
import com.valdalix.mca_vampirism_compat.network.MissionJournalRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.conczin.mca.client.book.Book;
import net.conczin.mca.client.book.pages.TextPage;
import net.conczin.mca.client.gui.ExtendedBookScreen;
import net.conczin.mca.client.gui.widget.ExtendedPageTurnWidget;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "mca_vamp_compat", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MissionJournalScreen extends ExtendedBookScreen {
	/**
	 * Text window bounds in screen pixels. The visible height TEXT_BOTTOM - TEXT_TOP is 94, which
	 * sets both the scroll range and the scrollbar length.
	 */
	private static final int TEXT_TOP = 47;
	private static final int TEXT_BOTTOM = 141;
	private static final int TEXT_WIDTH = 118;
	private static final int TEXT_COLOR = 0x444044;

	/**
	 * Latest payload from the server. receive replaces it whole, and every button and render read
	 * from it.
	 */
	private MissionJournalPayload data;
	/**
	 * Guide screen this journal was opened from. returnToGuide reuses it, so switching back shows
	 * the same screen instance.
	 */
	private final Guide guide;
	private List<Line> lines = List.of();
	private int ticks;
	/**
	 * Pixel offset of the text window into the wrapped content. clampScroll keeps it between 0 and
	 * contentHeight minus the window height.
	 */
	private int scroll;
	private int contentHeight;
	/**
	 * Page most recently asked for, which can run ahead of data.page() until the server answers.
	 * The tick poll repeats this page rather than the one on display.
	 */
	private int requestedPage;
	private PageButton previous;
	private PageButton next;
	private OccultBookWidgets.TextLink track;

	private MissionJournalScreen(MissionJournalPayload data) {
		this(data, new Guide(data));
	}

	private MissionJournalScreen(MissionJournalPayload data, Guide guide) {
		// The base book holds a single blank page only as a backdrop; the journal text comes from
		// payload lines drawn in render.
		super(new Book("occult_missions").setBackground(OccultArtsBook.background())
			.setTextFormatting(ChatFormatting.DARK_PURPLE)
			.setTextShadow(false)
			.setPageTurnSound(true)
			.addPage(new TextPage(Component.empty())));
		this.data = data;
		this.guide = guide;
		this.requestedPage = data.page();
	}

	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		// Runs on the client main thread after setup, so that incoming payloads are routed to
		// receive.
		event.enqueueWork(() -> MissionJournalClientBridge.install(MissionJournalScreen::receive));
	}

	private static void receive(MissionJournalPayload data) {
		Minecraft minecraft = Minecraft.getInstance();
		// An open payload starts at the guide, not the journal; the player reaches the journal
		// through the Missions bookmark.
		if (data.open()) {
			minecraft.setScreen(new Guide(data));
		} else if (minecraft.screen instanceof MissionJournalScreen screen && screen.data.session() == data.session()) {
			// The scroll position survives the periodic refresh of the same page and target. It is
			// reset only when the content switches to another page or target.
			if (screen.data.page() != data.page() || !Objects.equals(screen.data.target(), data.target())) {
				screen.scroll = 0;
			}
			screen.data = data;
			// The guide also gets the new payload, so returning to it and reopening the journal
			// starts from current data.
			screen.guide.data = data;
			screen.requestedPage = data.page();
			screen.wrapLines();
			screen.updateButtons();
		} else if (minecraft.screen instanceof Guide guide && guide.data.session() == data.session()) {
			guide.data = data;
		}
	}

	/**
	 * Only records the page and sends the request. The display changes when the server's reply
	 * comes back through receive.
	 */
	private void request(int page, boolean toggleTrack, UUID target) {
		requestedPage = page;
		PacketDistributor.sendToServer(new MissionJournalRequest(data.session(), page, toggleTrack, target));
	}

	private int bookLeft() {
		return (width - 192) / 2;
	}

	@Override
	protected void init() {
		super.init();
		int left = bookLeft();
		track = addRenderableWidget(new OccultBookWidgets.TextLink(left + 35, 145, 120, 13, Component.empty(),
			() -> request(data.page(), true, data.tracked() ? null : data.target())));
		addRenderableWidget(new OccultBookWidgets.Bookmark(left + 169, 22, OccultBookWidgets.Section.GUIDE,
			false, this::returnToGuide));
		addRenderableWidget(new OccultBookWidgets.Bookmark(left + 169, 40, OccultBookWidgets.Section.MISSIONS,
			true, () -> {}));
		// font is only available from init onward, so any lines skipped before the first init are
		// built here.
		wrapLines();
		updateButtons();
	}

	@Override
	protected void addPageButtons() {
		super.addPageButtons();
		int left = bookLeft();
		previous = addRenderableWidget(new ExtendedPageTurnWidget(left + 43, 159, false,
			button -> goToPreviousPage(), true, getBook().getBackground()));
		next = addRenderableWidget(new ExtendedPageTurnWidget(left + 116, 159, true,
			button -> goToNextPage(), true, getBook().getBackground()));
	}

	@Override
	protected void goToPreviousPage() {
		// Page bounds are checked against the last payload, so nothing is requested below page 0
		// or past total - 1.
		if (data.page() > 0) {
			request(data.page() - 1, false, null);
		}
	}

	@Override
	protected void goToNextPage() {
		if (data.page() + 1 < data.total()) {
			request(data.page() + 1, false, null);
		}
	}

	private void returnToGuide() {
		guide.data = data;
		minecraft.setScreen(guide);
	}

	private void updateButtons() {
		// Skips until both the page buttons and the track link have been created by init.
		if (previous == null || track == null) {
			return;
		}
		previous.visible = data.page() > 0;
		next.visible = data.page() + 1 < data.total();
		// Tracking can be toggled only when the payload names a target.
		track.active = data.target() != null;
		track.setMessage(Component.translatable(data.tracked()
			? "mca_vamp_compat.journal.untrack"
			: "mca_vamp_compat.journal.track"));
	}

	private void wrapLines() {
		// font is null until the screen is initialised; init wraps the lines again once it is set.
		if (font == null) {
			return;
		}
		List<Line> wrapped = new ArrayList<>();
		int y = 0;
		for (Component source : data.lines()) {
			if (source.getContents() instanceof TranslatableContents translated) {
				String key = translated.getKey();
				// Small gap before each new section heading
				if (y > 0 && (key.endsWith("journal.delivery") || key.endsWith("journal.treatment")
					|| key.endsWith("village_mission.reward"))) {
					y += 4;
				}
			}
			// Each source component may become several lines of at most TEXT_WIDTH pixels, and
			// each line advances y by one font line height.
			for (FormattedCharSequence sequence : font.split(present(source), TEXT_WIDTH)) {
				wrapped.add(new Line(sequence, y));
				y += font.lineHeight;
			}
		}
		this.lines = List.copyOf(wrapped);
		this.contentHeight = y;
		// Shorter content after a refresh can lower the maximum scroll, so the offset is clamped
		// again.
		clampScroll();
	}

	/**
	 * Replaces a raw dimension id argument with a translatable dimension name for the three
	 * vanilla dimensions and keeps the original style. Any other id or argument shape is shown as
	 * sent.
	 */
	private static Component present(Component source) {
		if (source.getContents() instanceof TranslatableContents contents
			&& contents.getKey().equals("mca_vamp_compat.journal.dimension")
			&& contents.getArgs().length == 1
			&& contents.getArgs()[0] instanceof String dimension) {
			String key = switch (dimension) {
				case "minecraft:overworld" -> "overworld";
				case "minecraft:the_nether" -> "nether";
				case "minecraft:the_end" -> "end";
				default -> null;
			};
			if (key != null) {
				return Component.translatable(contents.getKey(), Component.translatable(
					"mca_vamp_compat.journal.dimension." + key)).withStyle(source.getStyle());
			}
		}
		return source;
	}

	private void clampScroll() {
		// Example: with contentHeight 130 and a 94 px window, the offset is held between 0 and 36.
		// Content that fits in the window gives a maximum of 0.
		scroll = Math.max(0, Math.min(scroll, Math.max(0, contentHeight - (TEXT_BOTTOM - TEXT_TOP))));
	}

	@Override
	public void tick() {
		// The journal closes as soon as the player no longer holds the occult arts book in the
		// main hand.
		if (minecraft.player == null || !(minecraft.player.getMainHandItem().getItem() instanceof OccultArtsBookItem)) {
			onClose();
		} else if (++ticks % 20 == 0) {
			request(requestedPage, false, null);
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		int left = bookLeft();
		Component title = Component.translatable("mca_vamp_compat.journal.title").withStyle(ChatFormatting.BOLD);
		graphics.drawString(font, title, left + 96 - font.width(title) / 2, 32, 0xAA00AA, false);
		graphics.enableScissor(left + 34, TEXT_TOP, left + 34 + TEXT_WIDTH, TEXT_BOTTOM);
		for (Line line : lines) {
			int offset = TEXT_TOP + line.y() - scroll;
			// Only lines at least partly inside the window are drawn, and the scissor trims any
			// overhang.
			if (offset + font.lineHeight > TEXT_TOP && offset < TEXT_BOTTOM) {
				graphics.drawString(font, line.text(), left + 34, offset, TEXT_COLOR, false);
			}
		}
		graphics.disableScissor();

		// The total is shown as at least 1, so an empty journal reads as page 1 of 1.
		Component page = Component.translatable("book.pageIndicator", data.page() + 1, Math.max(1, data.total()));
		graphics.drawString(font, page, left + 148 - font.width(page), 18, 0xAA00AA, false);
		if (contentHeight > TEXT_BOTTOM - TEXT_TOP) {
			int track = TEXT_BOTTOM - TEXT_TOP;
			// Thumb length is proportional to the visible share of the content, with a minimum of
			// 8 px. For example, contentHeight 188 gives 94*94/188 = 47, and the maximum scroll of
			// 94 puts thumbTop at 47 + 47*94/94 = 94, so the thumb ends at TEXT_BOTTOM. The
			// divisor is positive because this branch runs only when the content is taller than
			// the window.
			int thumb = Math.max(8, track * track / contentHeight);
			int thumbTop = TEXT_TOP + (track - thumb) * scroll / (contentHeight - track);
			graphics.fill(left + 156, TEXT_TOP, left + 157, TEXT_BOTTOM, 0x33773177);
			graphics.fill(left + 155, thumbTop, left + 158, thumbTop + thumb, 0xFF9D589A);
			if (mouseX >= left + 152 && mouseX < left + 160 && mouseY >= TEXT_TOP && mouseY < TEXT_BOTTOM) {
				graphics.renderTooltip(font, Component.translatable("mca_vamp_compat.journal.scroll"), mouseX, mouseY);
			}
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		// Wheel input over the text column is consumed here; anywhere else it goes to the base
		// book.
		if (mouseX >= bookLeft() + 30 && mouseX < bookLeft() + 162 && mouseY >= TEXT_TOP && mouseY < TEXT_BOTTOM) {
			// Each wheel notch moves three lines. Scrolling up (positive deltaY) lowers the offset
			// toward the top.
			scroll -= (int) Math.signum(deltaY) * font.lineHeight * 3;
			clampScroll();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
	}

	/**
	 * One wrapped line with its y offset from the top of the content, before scrolling is applied.
	 */
	private record Line(FormattedCharSequence text, int y) {}

	/**
	 * Guide book that receive shows first. Its Missions bookmark opens a journal that shares this
	 * guide and its latest payload.
	 */
	private static final class Guide extends ExtendedBookScreen {
		private MissionJournalPayload data;

		Guide(MissionJournalPayload data) {
			super(OccultArtsBook.create());
			this.data = data;
		}

		@Override
		protected void init() {
			super.init();
			int left = (width - 192) / 2;
			addRenderableWidget(new OccultBookWidgets.Bookmark(left + 169, 22, OccultBookWidgets.Section.GUIDE,
				true, () -> {}));
			addRenderableWidget(new OccultBookWidgets.Bookmark(left + 169, 40, OccultBookWidgets.Section.MISSIONS,
				false, () -> {
					MissionJournalScreen journal = new MissionJournalScreen(data, this);
					minecraft.setScreen(journal);
					// The journal starts from the payload stored in the guide, which may be older
					// than the server's state, so a fresh request for that page follows at once.
					journal.request(data.page(), false, null);
				}));
		}
	}
}
