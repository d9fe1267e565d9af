/*
 * Checks the default theme in three ways. It must survive a round trip through the type codec and
 * come back as an equal MiscObject. Every listed standard style and integer value must resolve to
 * something non-null against it. A link format with a null target must still resolve while another
 * link is current.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import app.misc.MiscObject;
import app.util.TypeCodecTest;
import values.IntegerValue;
import values.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultFormatProviderTest {
    @Test
    public void themeTravelsAsCode11() throws Exception {
        DefaultFormatProvider theme = new DefaultFormatProvider();
        // The copy comes back as a MiscObject, not a DefaultFormatProvider, yet it is a distinct
        // object that still equals the original.
        Object back = TypeCodecTest.roundTrip(theme);
        assertEquals(MiscObject.class, back.getClass());
        assertNotSame(theme, back);
        assertEquals(theme, back);
    }

    @Test
    public void everyNamedStyleAndValueResolves() {
        DefaultFormatProvider theme = new DefaultFormatProvider();
        Style[] named = {StandardStyle.style1, StandardStyle.button, StandardStyle.buttonDefault, StandardStyle.toggleButton,
            StandardStyle.toggleButtonDefault, StandardStyle.textField, StandardStyle.textFieldFont, StandardStyle.panel,
            StandardStyle.drawer, StandardStyle.marquee, StandardStyle.link, StandardStyle.activeLink, StandardStyle.style58,
            StandardStyle.style71, StandardStyle.contentStyle, StandardStyle.layoutStyle};
        for (Style style : named) {
            assertNotNull(style.toString(), style.resolve(theme));
        }
        Value[] values = {IntegerValue.buttonNormal, IntegerValue.buttonHover, IntegerValue.buttonPressed, IntegerValue.toggleCheck,
            IntegerValue.toggleChecked, IntegerValue.textFieldNormal, IntegerValue.panelHover, IntegerValue.marqueeTrack,
            IntegerValue.marqueeBar, IntegerValue.type31, IntegerValue.type34, IntegerValue.type72};
        for (Value value : values) {
            // The theme looks values up by their numeric code, so the cast is needed to reach
            // code.
            assertNotNull(theme.getValue(((IntegerValue) value).code));
        }
    }

    @Test
    public void aLinkWithoutATargetResolvesWhileAnotherLinkIsActive() {
        LinkTextFormat.currentLink = "shop";
        assertNotNull(new LinkTextFormat(StandardStyle.style1, null).resolve(new DefaultFormatProvider()));
        // currentLink is static, so it is reset here to keep later tests from seeing "shop".
        LinkTextFormat.currentLink = null;
    }
}
