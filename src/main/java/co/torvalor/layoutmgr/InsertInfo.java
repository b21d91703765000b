package co.torvalor.layoutmgr;

/**
 * What LayoutInserter records about the in-app camera editor when it closes it in state 6: the
 * album and item index it was opened over, the capture state DataCache.stopCameraCapture gave
 * back, and the orientation seen when the editor opened.
 */
class InsertInfo
{
	AlbumPageLayout page;
	int index;
	String state;
	boolean landscape;
}
