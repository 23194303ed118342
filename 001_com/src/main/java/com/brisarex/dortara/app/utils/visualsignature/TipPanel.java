/*
 * Builds a Swing tip panel that shows a GIF on the left and a set of text-and-icon slides on the
 * right, with a row of clickable dots and a footer checkbox. The constructor creates the
 * components, takes the slides and the GIF path from SignatureFieldData, lays everything out,
 * shows slide 0 and, when there are at least two slides, starts a 5-second Swing timer. Every
 * slide change, whether from the timer or a dot click, rebuilds the slide content and its dots
 * from currentIndex, which is the only navigation state. Callers embed getContentPanel() and later
 * call isDontShowAgain() or hideFooter().
 */
package com.brisarex.dortara.app.utils.visualsignature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TipPanel {
    private static final Logger logger = LogManager.getLogger(TipPanel.class);
    private static final Font labelFont = new Font("Segoe UI", Font.BOLD | Font.ITALIC, 15);
    private static final Color backgroundColor = Color.WHITE;
    private static final Color panelColor = new Color(240, 240, 240); // jemná šedá
    private static final Color textColor = new Color(60, 60, 60);     // #3c3c3c

    private JPanel contentPanel;
    private JPanel imagePanel;
    private JPanel slidePanel;
    private JPanel footerPanel;
    private JCheckBox dontShowAgainBox;
    private JPanel dotsPanel;

    private final List<SignatureField> slides;
    private final String gifPath;
    private final List<JLabel> dotLabels = new ArrayList<>();
    private int currentIndex = 0;
    private Timer rotationTimer;

    /**
     * The order matters: the components must exist before the configure steps touch them, and
     * slides must be set before buildLayout, because showFirstSlide and buildDots read it;
     * startRotation runs last, after the first slide is already shown.
     */
    public TipPanel(SignatureFieldData data) {
        createComponents();
        this.slides = data.getFields();
        this.gifPath = data.getLabel();
        buildLayout();
        startRotation();
    }

    /**
     * The configure steps run after createComponents and override its sizes and placements;
     * configureSlidePanel re-adds slidePanel under CENTER, which moves it out of the EAST slot it
     * was first given.
     */
    private void buildLayout() {
        configureContentPanel();
        configureImagePanel();
        configureSlidePanel();
        configureFooter();
        showFirstSlide();
    }

    private void configureContentPanel() {
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(500, 400));
        contentPanel.setBackground(backgroundColor);
    }

    private void configureImagePanel() {
        imagePanel.setPreferredSize(new Dimension(250, 370));
        imagePanel.setBackground(backgroundColor);
        contentPanel.add(imagePanel, BorderLayout.WEST);

        // The GIF is loaded only when a path was supplied; a path whose resource cannot be found
        // is logged by showGif and leaves the image panel empty.
        if (gifPath != null) {
            showGif(gifPath);
        }
    }

    private void configureSlidePanel() {
        slidePanel.setPreferredSize(new Dimension(240, 370));
        slidePanel.setBackground(backgroundColor);
        contentPanel.add(slidePanel, BorderLayout.CENTER);
    }

    private void configureFooter() {
        footerPanel.setPreferredSize(new Dimension(500, 30));
        footerPanel.setBackground(panelColor);
        dontShowAgainBox.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        footerPanel.add(dontShowAgainBox);
        contentPanel.add(footerPanel, BorderLayout.SOUTH);
    }

    private void showFirstSlide() {
        // With an empty slide list nothing is drawn and no dots are built, and startRotation
        // creates no timer either.
        if (!slides.isEmpty()) {
            SignatureField first = slides.get(0);
            showSlide(first.getImagePath(), first.getText());
        }
    }

    /**
     * Clears and rebuilds the slide area. GridBagLayout with a single child centres that child.
     * The revalidate and repaint calls are needed because this runs again after the panel is on
     * screen.
     */
    private void showSlide(String imagePath, String text) {
        slidePanel.removeAll();

        JPanel panel = createSlidePanel(imagePath, text);
        slidePanel.setLayout(new GridBagLayout());  // na centrovanie vnútorného panela
        slidePanel.add(panel);

        slidePanel.revalidate();
        slidePanel.repaint();
    }


    /**
     * Vytvorí obsah jedného slidu ako panel s textom, ikonou a bodkami.
     */
    private JPanel createSlidePanel(String imagePath, String text) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(false);

        // wrapHtml fixes the text block at 150px wide, so long text wraps into lines instead of
        // widening the panel; the text is inserted as-is, so any HTML tags in it are rendered.
        JLabel label = new JLabel(wrapHtml(text));
        label.setFont(labelFont);
        label.setForeground(textColor);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        label.setAlignmentX(Component.CENTER_ALIGNMENT);

        panel.add(label);

        addSlideImage(panel, imagePath);

        panel.add(Box.createVerticalStrut(15));  // Medzera

        // buildDots creates a fresh dotsPanel on every slide change, so dotLabels always holds the
        // dots of the slide currently shown.
        buildDots();
        panel.add(dotsPanel);

        return panel;
    }

    private void addSlideImage(JPanel panel, String imagePath) {
        // Class.getResource resolves a path without a leading slash relative to this class's
        // package; when the resource is missing, the image and its spacing struts are skipped and
        // nothing is logged.
        URL imageUrl = getClass().getResource(imagePath);
        if (imageUrl != null) {
            ImageIcon icon = scaleIcon(imageUrl, 64, 64);  // Zmenšená veľkosť
            JLabel label = new JLabel(icon);
            label.setAlignmentX(Component.CENTER_ALIGNMENT);
            panel.add(Box.createVerticalStrut(40));  // Nech to nie je úplne prilepené na text
            panel.add(label);
            panel.add(Box.createVerticalStrut(20));
        }
    }

    private ImageIcon scaleIcon(URL imageUrl, int width, int height) {
        ImageIcon rawIcon = new ImageIcon(imageUrl);
        // Both dimensions are given, so the icon is stretched to exactly 64x64 whatever its
        // original aspect ratio.
        Image scaled = rawIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(scaled);
    }

    private String wrapHtml(String text) {
        return "<html><div style='text-align: center; width: 150px;'>" + text + "</div></html>";
    }

    private void buildDots() {
        dotsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        dotsPanel.setOpaque(false);
        // Clearing keeps dotLabels in step with the new dots; without it, updateDotColors would
        // recolour stale labels from earlier rebuilds at the front of the list.
        dotLabels.clear();
        dotsPanel.removeAll();

        for (int i = 0; i < slides.size(); i++) {
            JLabel dot = createDot(i);
            dotLabels.add(dot);
            dotsPanel.add(dot);
        }
    }

    /**
     * Each dot captures its own index. A click jumps to that slide, redraws it and restarts the
     * timer, so the next automatic advance comes a full 5 seconds after the click.
     */
    private JLabel createDot(int index) {
        JLabel dot = new JLabel("•");
        dot.setFont(new Font("Dialog", Font.PLAIN, 18));
        dot.setForeground(index == currentIndex ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        dot.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        dot.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                currentIndex = index;
                SignatureField slide = slides.get(index);
                showSlide(slide.getImagePath(), slide.getText());
                updateDotColors();
                restartTimer();
            }
        });
        return dot;
    }

    private void updateDotColors() {
        for (int i = 0; i < dotLabels.size(); i++) {
            dotLabels.get(i).setForeground(i == currentIndex ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        }
    }

    private void restartTimer() {
        // rotationTimer stays null when there are fewer than two slides; clicks then only switch
        // the slide.
        if (rotationTimer != null) {
            rotationTimer.restart();
        }
    }

    private void startRotation() {
        if (slides.size() > 1) {
            // javax.swing.Timer fires on the event dispatch thread, so advanceSlide may change
            // components directly; it repeats every 5000 ms.
            rotationTimer = new Timer(5000, e -> advanceSlide());
            rotationTimer.start();
        }
    }

    private void advanceSlide() {
        // The index wraps around: with 3 slides, index 2 becomes (2+1)%3 = 0. The timer exists
        // only when there are more than one slide, so the divisor is never zero here.
        currentIndex = (currentIndex + 1) % slides.size();
        SignatureField slide = slides.get(currentIndex);
        showSlide(slide.getImagePath(), slide.getText());
        updateDotColors();
    }

    /**
     * Public, so it can be called again later to replace the image; each call removes whatever
     * imagePanel held before.
     */
    public void showGif(String gifFileName) {
        URL gifUrl = getClass().getResource(gifFileName);
        if (gifUrl != null) {
            ImageIcon gifIcon = new ImageIcon(gifUrl);
            ImageIconComponent gifComponent = new ImageIconComponent(gifIcon);

            imagePanel.removeAll();
            imagePanel.setLayout(new BorderLayout());
            imagePanel.add(gifComponent, BorderLayout.CENTER);
            imagePanel.revalidate();
            imagePanel.repaint();
        } else {
            logger.error("GIF not found at path: {}", gifFileName);
        }
    }

    public void hideFooter() {
        // Removing the footer hides the checkbox, but isDontShowAgain still reports its last
        // state.
        contentPanel.remove(footerPanel);
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public boolean isDontShowAgain() {
        return dontShowAgainBox.isSelected();
    }

    /**
     * Builds the initial component tree; buildLayout later changes these sizes and where the
     * panels sit.
     */
    private void createComponents() {
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        contentPanel.setPreferredSize(new Dimension(500, 400));
        imagePanel = new JPanel();
        imagePanel.setLayout(new GridBagLayout());
        imagePanel.setPreferredSize(new Dimension(250, 475));
        contentPanel.add(imagePanel, BorderLayout.WEST);
        footerPanel = new JPanel();
        footerPanel.setLayout(new BorderLayout(0, 0));
        footerPanel.setPreferredSize(new Dimension(500, 25));
        contentPanel.add(footerPanel, BorderLayout.SOUTH);
        dontShowAgainBox = new JCheckBox();
        dontShowAgainBox.setHorizontalAlignment(SwingConstants.LEFT);
        dontShowAgainBox.setHorizontalTextPosition(SwingConstants.TRAILING);
        dontShowAgainBox.setLabel("Znovu toto okno nezobrazovať");
        dontShowAgainBox.setMargin(new Insets(2, 12, 2, 2));
        dontShowAgainBox.setText("Znovu toto okno nezobrazovať");
        dontShowAgainBox.setVerticalAlignment(SwingConstants.CENTER);
        dontShowAgainBox.setVerticalTextPosition(SwingConstants.CENTER);
        footerPanel.add(dontShowAgainBox, BorderLayout.CENTER);
        slidePanel = new JPanel();
        slidePanel.setLayout(new BorderLayout(0, 0));
        slidePanel.setPreferredSize(new Dimension(250, 475));
        contentPanel.add(slidePanel, BorderLayout.EAST);
    }
}
