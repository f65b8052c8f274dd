/*
 * Two custom buttons, drawn entirely with filled rectangles and text, used by the journal and
 * guide screens. Bookmark tabs switch between the guide and missions sections, and text links act
 * like underlined hyperlinks. Both pass presses to a Runnable supplied by the caller and use the
 * default button narration.
 */
package com.valdalix.mca_vampirism_compat.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

final class OccultBookWidgets {
	private OccultBookWidgets() {}

	enum Section { GUIDE, MISSIONS }

	/**
	 * Tab of 22 by 13 pixels whose label, also used as its tooltip, is the guide text or the
	 * journal title depending on section. The selected flag changes only its face colour.
	 */
	static final class Bookmark extends AbstractButton {
		private final Section section;
		private final boolean selected;
		private final Runnable action;

		Bookmark(int x, int y, Section section, boolean selected, Runnable action) {
			super(x, y, 22, 13, Component.translatable(section == Section.GUIDE
				? "mca_vamp_compat.journal.guide"
				: "mca_vamp_compat.journal.title"));
			this.section = section;
			this.selected = selected;
			this.action = action;
			setTooltip(Tooltip.create(getMessage()));
		}

		@Override
		public void onPress() {
			action.run();
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}

		@Override
		public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			int x = getX();
			int y = getY();
			int face = selected ? 0xFF97458E : 0xFF783272;
			int edge = isHoveredOrFocused() ? 0xFFF5DEEF : 0xFFD295CC;
			for (int row = 0; row < 13; row++) {
				// Row width grows from 16 at the top and bottom rows to 22 at the middle row 6,
				// which gives the tab a pointed right edge. For example, row 3 is 22 - (6 - 3) =
				// 19 pixels wide.
				int width = 22 - (6 - Math.abs(row - 6));
				graphics.fill(x, y + row, x + width, y + row + 1, 0xFF32112F);
				// The outermost rows stay outline only. Inner rows get the face fill plus a
				// one-pixel edge highlight at their right end, which is brighter when hovered or
				// focused.
				if (row > 0 && row < 12) {
					graphics.fill(x + 1, y + row, x + width - 1, y + row + 1, face);
					graphics.fill(x + width - 2, y + row, x + width - 1, y + row + 1, edge);
				}
			}
			graphics.fill(x + 2, y + 1, x + 19, y + 2, edge);
			graphics.fill(x + 2, y + 10, x + 19, y + 11, 0xFF9E5496);
			// Each section draws its own small icon on the same dark backing square.
			if (section == Section.GUIDE) {
				graphics.fill(x + 5, y + 3, x + 15, y + 10, 0xFF502349);
				graphics.fill(x + 6, y + 4, x + 10, y + 9, 0xFFEFDAE9);
				graphics.fill(x + 11, y + 4, x + 14, y + 9, 0xFFEFDAE9);
				graphics.fill(x + 10, y + 3, x + 11, y + 10, 0xFFB17AA6);
				graphics.fill(x + 7, y + 5, x + 9, y + 6, 0xFFC69ABE);
				graphics.fill(x + 12, y + 5, x + 14, y + 6, 0xFFC69ABE);
			} else {
				graphics.fill(x + 5, y + 3, x + 15, y + 10, 0xFF502349);
				graphics.fill(x + 7, y + 4, x + 13, y + 9, 0xFFEFDAE9);
				graphics.fill(x + 6, y + 4, x + 7, y + 9, 0xFFD295CC);
				graphics.fill(x + 13, y + 4, x + 14, y + 9, 0xFFD295CC);
				// The loop runs for spine 5 and spine 13, drawing the same marks on both sides of
				// the icon.
				for (int spine = 5; spine <= 13; spine += 8) {
					graphics.fill(x + spine, y + 3, x + spine + 2, y + 5, 0xFFF5DEEF);
					graphics.fill(x + spine, y + 8, x + spine + 2, y + 10, 0xFFF5DEEF);
				}
				graphics.fill(x + 7, y + 8, x + 13, y + 9, 0xFFCCA8C9);
			}
		}
	}

	static final class TextLink extends AbstractButton {
		private final Runnable action;

		TextLink(int x, int y, int width, int height, Component message, Runnable action) {
			super(x, y, width, height, message);
			this.action = action;
		}

		@Override
		public void onPress() {
			action.run();
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}

		@Override
		public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			Font font = Minecraft.getInstance().font;
			int text = font.width(getMessage());
			// The label is centred in the button box regardless of its width.
			int x = getX() + (width - text) / 2;
			int y = getY() + (height - font.lineHeight) / 2;
			// The text is grey when inactive, brighter when hovered or focused, and otherwise the
			// normal link colour.
			int color = !active ? 0x987E95 : isHoveredOrFocused() ? 0xC020B6 : 0x94258C;
			graphics.drawString(font, getMessage(), x, y, color, false);
			if (active && isHoveredOrFocused()) {
				// The text colour has no alpha channel, so it is made opaque for the fill that
				// draws the underline.
				graphics.fill(x, y + font.lineHeight, x + text, y + font.lineHeight + 1, 0xFF000000 | color);
			}
		}
	}
}
