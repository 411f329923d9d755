/*
 * Robolectric tests of label widgets covering cloning, cleanup with an orientation change, blur,
 * the long-press menu, accessibility and debug flags. Each test builds a widget through
 * LabelTestBase helpers, shows it, changes properties, and checks what the resulting view shows.
 * Some tests set static flags in AccessibilityConfig and KonyMain before building a widget.
 */
package app.ui.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Clone, cleanup, orientation, blur, context menu, accessibility and debug flags (J11-J15, J17). */
public class CloneBlurMenuTest extends LabelTestBase {

	@Test
	public void plainCloneIsUnloadedWithOwnViewAndPadding() {
		LuaTable skin = table("fontColor", "#FF0000");
		LabelWidget source = positional(skin, "Original", 5.0);
		source.setTable(LuaWidget.KEY_PADDING, list(1.0, 1.0, 1.0, 1.0));
		View sourceView = show(source);
		source.setTable(LuaWidget.KEY_TEXT, "Changed");
		source.setVisibility(false);

		LabelWidget clone = (LabelWidget) source.createClone();
		assertEquals(LuaWidget.STATE_NOT_LOADED, clone.loadState);
		// A plain clone copies some tables but not others: the padding table must be a new object,
		// while the skin table stays the same one.
		assertNotSame(source.getProperty(LuaWidget.KEY_PADDING), clone.getProperty(LuaWidget.KEY_PADDING));
		assertSame(skin, clone.getProperty(LuaWidget.KEY_UNFOCUS_SKIN));
		View cloneView = clone.getWidget();
		assertNotSame(sourceView, cloneView);
		assertEquals("Changed", labelOf(cloneView).getText().toString());
		// "#FF0000" parses to opaque red, 0xFFFF0000.
		assertEquals(0xFFFF0000, labelOf(cloneView).getCurrentTextColor());
		assertEquals(View.GONE, labelOf(cloneView).getVisibility());
	}

	@Test
	public void deepCloneCopiesItsTables() {
		LuaTable skin = table("fontColor", "#FF0000");
		LabelWidget source = new LabelWidget(table("id", "d", "text", "Deep", "unfocusSkin", skin), null, null);
		// With deepCopy true, the skin table is duplicated as well.
		source.setTable(LuaWidget.KEY_DEEP_COPY, true);
		show(source);
		LabelWidget clone = (LabelWidget) source.createClone();
		LuaTable cloneSkin = (LuaTable) clone.getProperty(LuaWidget.KEY_UNFOCUS_SKIN);
		assertNotSame(skin, cloneSkin);
		assertEquals("#FF0000", cloneSkin.getTable("fontColor"));
		// copyValue builds a plain LuaTable, so the copied skin is not a subclass.
		assertEquals(LuaTable.class, clone.getProperty(LuaWidget.KEY_UNFOCUS_SKIN).getClass());
		KonyLabel cloneLabel = (KonyLabel) clone.getWidget();
		// The constructor given null tables is expected to pick the skin layout, so the clone's
		// widget is the label view itself.
		assertTrue(clone.usesSkinLayout());
		assertEquals("Deep", cloneLabel.getText().toString());
		assertEquals(0xFFFF0000, cloneLabel.getCurrentTextColor());
	}

	@Test
	public void cleanupReleasesViewAndBlurAndOrientationRecomputes() throws Exception {
		LabelWidget widget = positional(null, "x", 5.0);
		widget.setTable(LuaWidget.KEY_MARGINS, list(10.0, 0.0, 0.0, 0.0));
		View first = show(widget);
		// The configuration switches to landscape first, so the margin code reads the landscape
		// screen width.
		RuntimeEnvironment.setQualifiers("+land");
		widget.handleOrientationChange(2);
		int width = main.getResources().getDisplayMetrics().widthPixels;
		// Margins are percentages of the screen here, so a left margin of 10 on a 1280 px wide
		// screen gives 128.
		assertEquals(Math.round(width * 0.1f), ((LinearLayout.LayoutParams) first.getLayoutParams()).leftMargin);

		widget.setTable(LuaWidget.KEY_BLUR, table("enabled", true, "radius", 5.0));
		widget.cleanup();
		assertEquals(LuaWidget.STATE_NOT_LOADED, widget.loadState);
		// After cleanup, the old label must carry no render effect.
		assertFalse(takeRenderEffect(labelOf(first)));
		assertNotSame(first, widget.getWidget());
	}

	@Test
	public void blurIsCappedAndRemovedWhenDisabled() throws Exception {
		LabelWidget widget = new LabelWidget(table("id", "b", "text", "x", "blur", table("enabled", true, "radius", 150.0)),
				null, null);
		KonyLabel label = (KonyLabel) show(widget);
		// A requested radius of 150 is expected to come back as 100.
		assertEquals(100f, widget.blurRadius, 0);
		assertTrue(takeRenderEffect(label));
		widget.setTable(LuaWidget.KEY_BLUR, table("enabled", true, "radius", 20.0));
		// Only the last value counts: enabling with radius 20 and then disabling leaves radius 0
		// and no effect.
		widget.setTable(LuaWidget.KEY_BLUR, table("enabled", false, "radius", 20.0));
		assertEquals(0f, widget.blurRadius, 0);
		assertFalse(takeRenderEffect(label));
	}

	@Test
	public void longPressListsVisibleItemsAndCallsListener() {
		KonyLabel label = labelOf(show(positional(null, "menu", 5.0)));
		Vector<ContextMenuItem> items = new Vector<>();
		items.add(new ContextMenuItem("copy", "Copy", true));
		items.add(new ContextMenuItem("secret", "Secret", false));
		items.add(new ContextMenuItem("share", "Share", true));
		List<ContextMenuItem> chosen = new ArrayList<>();
		label.setContextMenuItems(items);
		label.setContextMenuListener(chosen::add);
		assertTrue(label.performLongClick());
		idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The hidden "secret" entry is left out, so the list has two rows and row positions no
		// longer match the vector's indexes.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Share", list.getAdapter().getItem(1).toString());
		list.performItemClick(null, 1, 0);
		assertEquals(1, chosen.size());
		// Row 1 maps back to items.get(2), and to the same object, not a copy.
		assertSame(items.get(2), chosen.get(0));
	}

	@Test
	public void accessibilityHintModeAndModelContainer() {
		LabelWidget widget = positional(null, "Hello", 5.0);
		widget.setTable(LuaWidget.KEY_ACCESSIBILITY, table("a11yHint", "greets you", "accessibilityMode", false));
		KonyLabel label = labelOf(show(widget));
		// With no a11yLabel, the shown text comes first, joined to the hint by one space.
		assertEquals("Hello greets you", label.getContentDescription().toString());
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, label.getImportantForAccessibility());
		widget.setTable(LuaWidget.KEY_ACCESSIBILITY, table("a11yLabel", "Hi", "accessibilityMode", true));
		assertEquals("Hi", label.getContentDescription().toString());
		// accessibilityMode true turns the importance to NO, and a11yLabel replaces the text.
		assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, label.getImportantForAccessibility());

		AccessibilityConfig.accessibilityEnabled = true;
		label.setClickable(true);
		// With the switch on, a click action outside a model container is refused, even on a
		// clickable label.
		assertFalse(label.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
		LabelWidget inModel = positional(null, "In model", 5.0);
		inModel.setChildOfModelContainer(true);
		KonyLabel modelLabel = labelOf(show(inModel));
		modelLabel.setClickable(true);
		// The same action is accepted once the label sits inside a model container.
		assertTrue(modelLabel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
	}

	@Test
	public void debugFlagsGiveIdAndContentSize() {
		KonyMain.enableViewID = true;
		KonyMain.DEBUG = true;
		KonyMain.enableBox2FlexConversion = true;
		LabelWidget widget = new LabelWidget(table("id", "dbg", "text", "natural size"), null, null);
		KonyLabel label = (KonyLabel) show(widget);
		// With enableViewID set, the view gets a generated id.
		assertTrue(label.getId() != View.NO_ID);
		assertTrue(widget.contentWidth > 0);
		// The content size callback must have received the label's measured height.
		assertEquals(label.getMeasuredHeight(), widget.contentHeight);
	}
}
