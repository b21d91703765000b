package co.torvalor.layoutmgr;

/**
 * Tablet sizing used by LayoutController.setSize. With tabletScale 64 the header font is
 * w / (16 * density) (phones use w / (21 * density)) and the header band is 64 * w / 749, about
 * w / 11.7, close to the tablet side margin of w / 11.85 (phones use w / 11).
 */
class LayoutMetrics
{
	static final float tabletScale = 64F;
}
