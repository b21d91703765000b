/*
 * Holds one photo's metadata and renders it as labelled lines, taking each label from
 * App.videoExifInfo at indexes 0 to 7 in a fixed order. File name, date, exposure, aperture, ISO
 * and exposure time always yield a line, which shows the bare label when the value is null. Make
 * and model are left out when they are null, empty or "<unknown>". The index field is stored, but
 * toString does not use it.
 */
package co.torvalor.picture;

import com.galdador.android.lifeimage.App;

public class PhotoInfo
{

	private int index;
	private String fileName;
	private String make;
	private String model;
	private String dateTaken;
	private String exposure;
	private String aperture;
	/**
	 * These defaults hold only after the no-argument constructor; the full constructor overwrites
	 * them, even with null.
	 */
	private String iso = "0";
	private String exposureTime = "00:00:00";

	public PhotoInfo()
	{
		super();
	}

	public PhotoInfo(int index, String fileName, String make, String model, String dateTaken, String exposure, String aperture, String iso, String exposureTime)
	{
		super();
		this.index = index;
		this.fileName = fileName;
		this.make = make;
		this.model = model;
		this.dateTaken = dateTaken;
		this.exposure = exposure;
		this.aperture = aperture;
		this.iso = iso;
		this.exposureTime = exposureTime;

	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		if (fileName != null)
			sb.append(App.videoExifInfo[0] + " " + fileName).append("\n");
		else
			sb.append(App.videoExifInfo[0]).append("\n");

		if (make != null && !make.isEmpty() && make.compareTo("<unknown>") != 0)
			sb.append(App.videoExifInfo[1] + " " + make).append("\n");

		if (model != null && !model.isEmpty() && model.compareTo("<unknown>") != 0)
			sb.append(App.videoExifInfo[2] + " " + model).append("\n");

		if (dateTaken != null)
			sb.append(App.videoExifInfo[3] + " " + dateTaken).append("\n");
		else
			sb.append(App.videoExifInfo[3]).append("\n");

		if (exposure != null)
			sb.append(App.videoExifInfo[4] + " " + exposure).append("\n");
		else
			sb.append(App.videoExifInfo[4]).append("\n");

		if (aperture != null)
			sb.append(App.videoExifInfo[5] + " " + aperture).append("\n");
		else
			sb.append(App.videoExifInfo[5]).append("\n");

		if (iso != null)
			sb.append(App.videoExifInfo[6] + " " + iso).append("\n");
		else
			sb.append(App.videoExifInfo[6]).append("\n");

		// The last line gets no newline, so the result has no trailing line break.
		if (exposureTime != null)
			sb.append(App.videoExifInfo[7] + " " + exposureTime);
		else
			sb.append(App.videoExifInfo[7]);

		return sb.toString();
	}

}
