/*
 * Lists nine GPO pin configurations as bare constants with no fields.
 */
package app.nfc;

/**
 * GPO pin configurations.
 *
 */
public enum GpoState
{
	GPO_NOT_USED,
	GPO_HIGH_IMPEDANCE,
	GPO_SESSION_OPENED,
	GPO_WIP,
	GPO_MIP,
	GPO_INTERRUPT,
	GPO_STATE_CONTROL,
	GPO_RF_BUSY,
	GPO_FIELD_DETECT
}
