package com.pelviza.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * The start window's part of the device's own services (used by StartApp, not a test): the image
 * picker a request for an image opens, and the position the GPS and network providers give, which the
 * user sets (-Dstart.position=latitude,longitude, or typed into the field under the screen, Enter).
 */
final class StartDevice {

	/** The position typed; the one set (null: no fix yet); the one last reported, and when. */
	final JTextField field = new JTextField(System.getProperty("start.position", ""));
	private volatile double[] position;
	private double[] reported;
	private long reportedAt;

	StartDevice() {
		field.addActionListener(e -> setPosition());
		setPosition();
	}

	private void setPosition() {
		String[] parts = field.getText().split(",");
		try {
			if (parts.length == 2) position = new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			System.out.println("StartApp: a position is latitude,longitude: " + field.getText());
		}
	}

	/** The position field with its label, under the screen. */
	JComponent bar() {
		JPanel bar = new JPanel(new BorderLayout());
		bar.add(new JLabel(" Position (lat,lon): "), BorderLayout.WEST);
		bar.add(field);
		return bar;
	}

	/** Location is on, with its GPS and network providers, as on a device. */
	static void turnOnLocation() {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Both providers report the position set: at once when it changes, then every few seconds as a fix goes on. */
	void report() {
		double[] at = position;
		long now = System.currentTimeMillis();
		if (at == null || at == reported && now - reportedAt < 5000) return;
		reported = at;
		reportedAt = now;
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(at[0]);
			fix.setLongitude(at[1]);
			fix.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 10 : 30);
			fix.setTime(now);
			shadowOf(manager).simulateLocation(fix);
		}
	}

	/** A request for an image (a chooser of one, as the barcode scanner's), which the device's picker answers. */
	static boolean asksForImage(Intent intent) {
		Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		return asked != null && (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))
				&& asked.getType() != null && asked.getType().startsWith("image/");
	}

	/** The device's image picker: a file dialog over the window; the file chosen, or null if none. */
	static void pickImage(Component over, Consumer<File> chosen) {
		SwingUtilities.invokeLater(() -> {
			JFileChooser picker = new JFileChooser();
			picker.setDialogTitle("Choose an image");
			picker.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
			chosen.accept(picker.showOpenDialog(over) == JFileChooser.APPROVE_OPTION ? picker.getSelectedFile() : null);
		});
	}
}
