/*
 * Non-modal window that shows the raw text of a lane's data file. Loading starts when the window
 * first opens and runs on its own single-thread executor, so construction and showing are not held
 * up by reading. loadFile streams the file from RawDataService, appending one line at a time with
 * a 1 ms pause and pinning the view to the top. Read errors are printed and reported in an error
 * dialog. The Close button hides and disposes the window.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewRawDataDialog extends JFrame implements Texts {

	public ViewRawDataDialog(final Application application, final Lane lane){
		// Title is the application name, " - ", then the lane's RCC file name.
		super(application.getName() + " - " + lane.getRccFileName());
		setIconImage(application.getFrame().getIconImage());
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(10, 10));
		contentPane.add(createBannerPanel(lane), BorderLayout.NORTH);
		contentPane.add(createContentPanel(lane, application), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setLocationRelativeTo(application.getFrame());
	}
	
	public JComponent createBannerPanel(final Lane lane) {
		final BannerPanel bannerPanel = new BannerPanel("View Raw Data", 
				"Below is raw data for " + lane.getRccFileName(),
				AppIconTheme.loadIcon(Icons.DIALOG_VIEW_RAW_DATA_BANNER_ICON));
		AbstractDialog.setupBannerPanel(bannerPanel);
		return bannerPanel;
	}

	public JComponent createContentPanel(final Lane lane, final Application application) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		final JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		final JScrollPane scrollPane = new JScrollPane(textArea);	
		panel.add(scrollPane, BorderLayout.CENTER);
		
		// windowOpened fires on the first showing, so the file is read once per window.
		this.addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowOpened(WindowEvent e) {
				// Each opening creates a fresh executor that runs just this load task.
				Executors.newSingleThreadExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						loadFile(application, lane, textArea, scrollPane);						
					}
				});
			}
		});	
		
		return panel;
	}
	
	private void loadFile(final Application application, final Lane lane, final JTextArea textArea, final JScrollPane scrollPane) {
			try {
				// Resetting to (0,0) after each line keeps the view at the start of the file while
				// text keeps growing below.
				Point viewPosition = new Point(0, 0);
				RawDataService service = application.getServiceFactory().createRawDataService();
				// The stream comes from the lane's data file path, while messages name the RCC
				// file.
				InputStream inputStream = service.getRawFileInputStream(lane.getDataFilePath());
				// Try-with-resources closes the scanner and its stream on both normal end and
				// exception.
				try (Scanner scanner = new Scanner(inputStream);)  {
					while (scanner.hasNextLine()){
						textArea.append(scanner.nextLine() + "\n");
						scrollPane.getViewport().setViewPosition(viewPosition);
						try{
							// One millisecond per line, so a 10,000-line file takes at least about
							// 10 seconds to show fully.
							Thread.sleep(1);
						}catch (InterruptedException e) {
							// An interrupt is only printed; the loop keeps reading.
							e.printStackTrace();
						}
					}
				}
			}
			catch (final IOException e) {
				e.printStackTrace();
				DialogUtil.showError(this, "Loading File Error", "Could not load file " + lane.getRccFileName(), e);
			}
	}
	
	public ButtonPanel createButtonPanel() {
		final ButtonPanel buttonPanel = new ButtonPanel();
		JButton cancelButton = new JButton();
		// Sets the component name; the visible label comes from the action assigned below.
		cancelButton.setName("Close");
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		cancelButton.setAction(new AbstractAction("Close") {
			public void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		
		// Enter closes the window.
		getRootPane().setDefaultButton(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		return buttonPanel;
	}
}
