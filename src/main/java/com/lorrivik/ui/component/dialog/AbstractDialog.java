/*
 * Base dialog on JIDE StandardDialog that keeps the Application given at construction, whether the
 * owner is a frame or another dialog, and reaches the service factory through it. A static helper
 * restyles banner panels with larger fonts, padding, a fixed background colour and a top-aligned
 * icon.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.StandardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class AbstractDialog extends StandardDialog implements Texts, UIConstants {

    private final Application application;

    protected AbstractDialog(Frame parent, Application application, String title) {
        super(parent, title);
        this.application = application;
    }

    protected AbstractDialog(Dialog dialog, Application application, String title) {
        super(dialog, title);
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public ServiceFactory getServiceFactory() {
        // Looks the factory up through the stored application on every call instead of keeping its
        // own reference.
        return getApplication().getServiceFactory();
    }


    public static void setupBannerPanel(BannerPanel bannerPanel) {
        Font titleFont = bannerPanel.getTitleFont();
        bannerPanel.setTitleFont(new Font(titleFont.getName(), titleFont.getStyle(), titleFont.getSize() + 2));
        Font subFont = bannerPanel.getSubTitleFont();
        // Subtitles longer than 100 characters keep their size, while shorter ones grow by 3
        // points, e.g. a 12-point subtitle of 40 characters becomes 15-point.
        int subFontSize = subFont.getSize() + (bannerPanel.getSubtitle().length() > 100 ? 0 : 3);
        bannerPanel.setSubTitleFont(new Font(subFont.getName(), subFont.getStyle(), subFontSize));
        bannerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Clearing the preferred size lets the banner work out its own size from its contents and
        // the enlarged fonts.
        bannerPanel.setPreferredSize(null);
        bannerPanel.setOpaque(true);
        bannerPanel.setBackground(PANEL_BANNER_BACKGROUND_COLOR);

        JComponent component = bannerPanel.getIconComponent();
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            label.setVerticalAlignment(SwingConstants.TOP);
        }
    }

}
