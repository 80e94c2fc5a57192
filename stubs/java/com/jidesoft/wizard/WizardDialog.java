// Stand-in for the wizard component's WizardDialog (commercial, not served): a modal dialog that
// shows the pages of a PageList one at a time, with a banner (page title and description), a left
// pane (graphic and list of steps) and Back, Next, Finish and Cancel buttons. Pages are told when
// they open and close (PageEvent) and set the buttons up through button events.
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WizardDialog extends StandardDialog {
    private PageList pageList = new PageList();
    private AbstractDialogPage currentPage;
    private boolean currentClosed;
    private final Deque<AbstractDialogPage> history = new ArrayDeque<>();
    private final Set<AbstractDialogPage> shownPages = new HashSet<>();
    private Image defaultGraphic;
    private int leftPanelWidth = 160;
    private boolean stepsPaneNavigable;
    private BannerPanel banner;
    private final CardLayout cards = new CardLayout();
    private final JPanel pagesPanel = new JPanel(cards);
    private final StepsPane stepsPane = new StepsPane();
    private final JButton backButton = button(ButtonNames.BACK, "< Back");
    private final JButton nextButton = button(ButtonNames.NEXT, "Next >");
    private final JButton finishButton = button(ButtonNames.FINISH, "Finish");
    private final JButton cancelButton = button(ButtonNames.CANCEL, "Cancel");

    public WizardDialog(Window owner, String title) {
        super(owner != null ? owner : JOptionPane.getRootFrame(), title, ModalityType.APPLICATION_MODAL);
        backButton.setAction(new AbstractAction("< Back") {
            public void actionPerformed(ActionEvent e) {
                if (!history.isEmpty()) {
                    showPage(history.pop(), false);
                }
            }
        });
        nextButton.setAction(new AbstractAction("Next >") {
            public void actionPerformed(ActionEvent e) {
                int index = pageList.getIndexOf(currentPage);
                if (index >= 0 && index + 1 < pageList.getPageCount()) {
                    setCurrentPage(pageList.getPage(index + 1).getTitle());
                }
            }
        });
        finishButton.setAction(closeAction("Finish"));
        cancelButton.setAction(closeAction("Cancel"));
    }

    private static JButton button(String name, String text) {
        JButton button = new JButton(text);
        button.setName(name);
        return button;
    }

    /** Applies a page's button event to the button of that name. */
    private void buttonEvent(ButtonEvent e) {
        for (JButton b : new JButton[] {backButton, nextButton, finishButton, cancelButton}) {
            if (b.getName().equals(e.getButtonName())) {
                switch (e.getID()) {
                    case ButtonEvent.ENABLE_BUTTON: b.setEnabled(true); break;
                    case ButtonEvent.DISABLE_BUTTON: b.setEnabled(false); break;
                    case ButtonEvent.SHOW_BUTTON: b.setVisible(true); break;
                    case ButtonEvent.HIDE_BUTTON: b.setVisible(false); break;
                    case ButtonEvent.CHANGE_BUTTON_TEXT: b.setText(e.getUserObject()); break;
                    default: break;
                }
            }
        }
    }

    private Action closeAction(String text) {
        return new AbstractAction(text) {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
    }

    public void setNextAction(Action action) { nextButton.setAction(action); }
    public void setFinishAction(Action action) { finishButton.setAction(action); }
    public void setCancelAction(Action action) { cancelButton.setAction(action); }

    public void setPageList(PageList pageList) {
        this.pageList = pageList;
        stepsPane.repaint();
    }

    public PageList getPageList() { return pageList; }
    public AbstractDialogPage getCurrentPage() { return currentPage; }
    public void setDefaultGraphic(Image image) { defaultGraphic = image; }
    public void setLeftPanelWidth(int width) { leftPanelWidth = width; }
    public void setStepsPaneNavigable(boolean navigable) { stepsPaneNavigable = navigable; }

    @Override
    public JComponent createBannerPanel() {
        banner = new BannerPanel("", "");
        return banner;
    }

    @Override
    public JComponent createContentPanel() {
        JPanel content = new JPanel(new BorderLayout());
        content.add(stepsPane, BorderLayout.WEST);
        content.add(pagesPanel, BorderLayout.CENTER);
        if (currentPage == null && pageList.getPageCount() > 0) {
            showPage(pageList.getPage(0), false);
        }
        return content;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        panel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(finishButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        return panel;
    }

    /**
     * Tells the current page it is closing (PageEvent.PAGE_CLOSING); returns whether the page
     * allows it. The source is the button that asked.
     */
    public boolean closeCurrentPage(Component source) {
        if (currentPage == null) {
            return true;
        }
        currentPage.firePageEvent(source, PageEvent.PAGE_CLOSING);
        currentClosed = currentPage.allowClosing();
        return currentClosed;
    }

    /** Closes the current page (unless closeCurrentPage already did) and shows the page with this title. */
    public void setCurrentPage(String title) {
        for (int i = 0; i < pageList.getPageCount(); i++) {
            if (pageList.getPage(i).getTitle().equals(title)) {
                showPage(pageList.getPage(i), true);
                return;
            }
        }
    }

    private void showPage(AbstractDialogPage page, boolean remember) {
        if (page == currentPage) {
            return;
        }
        AbstractDialogPage previous = currentPage;
        if (previous != null) {
            if (!currentClosed && !closeCurrentPage(this)) {
                return;
            }
            previous.firePageEvent(this, PageEvent.PAGE_CLOSED);
            if (remember) {
                history.push(previous);
            }
        }
        currentPage = page;
        currentClosed = false;
        if (shownPages.add(page)) {
            page.initialize();
            pagesPanel.add(page, String.valueOf(System.identityHashCode(page)));
            page.addButtonListener(this::buttonEvent);
            // A page may retitle itself (e.g. on opening): the banner follows the current page.
            page.addPropertyChangeListener(e -> {
                if (page == currentPage) {
                    showBanner(page);
                }
            });
        }
        cards.show(pagesPanel, String.valueOf(System.identityHashCode(page)));
        showBanner(page);
        page.firePageEvent(this, PageEvent.PAGE_OPENED);
        if (page instanceof AbstractWizardPage) {
            ((AbstractWizardPage) page).setupWizardButtons();
        }
        stepsPane.repaint();
        pagesPanel.revalidate();
        pagesPanel.repaint();
    }

    /** Copies the page's title, description and icon into the banner. */
    private void showBanner(AbstractDialogPage page) {
        if (banner != null) {
            banner.setTitle(page.getTitle());
            banner.setSubtitle(page.getDescription());
            if (page.getIcon() instanceof ImageIcon) {
                banner.setTitleIcon((ImageIcon) page.getIcon());
            }
        }
    }

    /** The left pane: the default graphic, with the list of steps over it; the current step in bold. */
    private final class StepsPane extends JPanel {
        StepsPane() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int index = (e.getY() - 10) / lineHeight();
                    if (stepsPaneNavigable && showsSteps() && index >= 0 && index < pageList.getPageCount()) {
                        setCurrentPage(pageList.getPage(index).getTitle());
                    }
                }
            });
        }

        private boolean showsSteps() {
            return currentPage instanceof AbstractWizardPage
                    && (((AbstractWizardPage) currentPage).getLeftPaneItems() & 2) != 0;
        }

        private int lineHeight() {
            return getFontMetrics(getFont()).getHeight() + 4;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(leftPanelWidth, 100);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (defaultGraphic != null) {
                g.drawImage(defaultGraphic, 0, 0, this);
            }
            if (!showsSteps()) {
                return;
            }
            Font plain = getFont();
            int y = 10;
            for (int i = 0; i < pageList.getPageCount(); i++) {
                AbstractDialogPage page = pageList.getPage(i);
                g.setFont(page == currentPage ? plain.deriveFont(Font.BOLD) : plain);
                FontMetrics fm = g.getFontMetrics();
                g.setColor(getForeground());
                g.drawString((i + 1) + ". " + page.getTitle(), 8, y + fm.getAscent());
                y += lineHeight();
            }
        }
    }
}
