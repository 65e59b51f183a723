/*
 * Declares the integer codes carried in Message.what between the playlist, player and activity
 * code, with each group in its own bit range: player states in the lowest bits, playlist updates
 * from 0x100, activity stages from 0x10000 and commands from 0x1000000.
 */
package cn.valvario.live.app;

public interface MessageEnum {

	/**
	 * This is the only code with no bit set. The handlers compare codes by equality, not by
	 * mask.
	 */
	public static final int MSG_CLOCK_TICK							= 0x00000000;
	
	public static final int MSG_PLAYER_START						= 0x00000001;
	public static final int MSG_PLAYER_PLAYING						= 0x00000002;
	public static final int MSG_PLAYER_STOP							= 0x00000004;
	public static final int MSG_PLAYER_ERROR						= 0x00000008;
	
	public static final int MSG_BILL_UPDATED						= 0x00000100;
	public static final int MSG_BILL_SINGLE_UPDATED					= 0x00000200;
	
	public static final int MSG_ACTIVITY_STARTUP					= 0x00010000;
	public static final int MSG_ACTIVITY_DOWNLOAD					= 0x00020000;
	public static final int MSG_ACTIVITY_SHOW						= 0x00040000;

	/**
	 * Each command code is a single bit of its own, so no two codes in the interface share a
	 * value.
	 */
	public static final int MSG_COMMAND_REFRESH_DATA				= 0x01000000;
	public static final int MSG_COMMAND_REFRESH_VIEW				= 0x02000000;
	public static final int MSG_COMMAND_PLAYER_START				= 0x04000000;
	public static final int MSG_COMMAND_PLAYER_STOP					= 0x08000000;
	public static final int MSG_COMMAND_GALLERY_MOVE_LEFT			= 0x10000000;
	public static final int MSG_COMMAND_GALLERY_MOVE_RIGHT			= 0x20000000;
	public static final int MSG_COMMAND_GALLERY_SELECTED_CHANGING	= 0x40000000;
	
}
