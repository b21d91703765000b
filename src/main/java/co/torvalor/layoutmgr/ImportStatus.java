package co.torvalor.layoutmgr;

/**
 * Imports still pending from the in-app camera editor; ImportCallback clears it when the editor
 * is dismissed or its result is imported.
 */
class ImportStatus
{
	int pending;
}
