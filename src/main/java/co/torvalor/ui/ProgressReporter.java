package co.torvalor.ui;

/**
 * Reports the progress of a long background job (commit of all albums).
 */
public interface ProgressReporter
{
	void start();

	void update(int percent, String text);

	void finish();
}
