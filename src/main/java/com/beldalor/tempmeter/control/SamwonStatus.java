/*
 * Shows a set of status values in a compound view: segment number, pattern and segment repeat
 * counts, PID number, segment and process times, and a system information line. onViewReady
 * inflates the item_samwon_status layout into this container and binds the text views, so both
 * update methods only work after it has run. updateStatusTemp reads hex strings from
 * AppConstants.TEMP_MAP (loop 1 or 2) or TEMP1000_MAP (loop 3), parses them as base-16 integers
 * and writes padded text. It then passes the same loop and updateType to _displaySystemInfo for
 * the system line. updateStatus reads TEMI_MAP with the same key layout as loop 3, and hides the
 * system line instead of filling it.
 */
package com.beldalor.tempmeter.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranorex.android.aplib.ext.ViewContainer;
import com.dranorex.android.aplib.tools.misc.Misc;
import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.core.AppConstants;

/**
 * The text view fields stay null until onViewReady has bound them, so an update call made before
 * that throws NullPointerException on the first setText.
 */
public class SamwonStatus extends ViewContainer {
	
	public SamwonStatus(Context context) {
		super(context);
	}

	public SamwonStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		_setCustomAttrs(attrs);
	}

	public SamwonStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_setCustomAttrs(attrs);
	}

	private void _setCustomAttrs(AttributeSet attrs) {
	}

	@Override
	protected void internalInit() {
	}
	
	/**
	 * updateType sets how much is shown: 0 blanks all six fields, 2 fills every field, and any
	 * other value fills only the PID number and process time while blanking the segment, repeat
	 * and segment time fields. loop selects the map and key set; with a nonzero updateType, a loop
	 * outside 1 to 3 leaves the view untouched. A null or non-hex entry makes Integer.parseInt
	 * throw NumberFormatException partway through, and fields written before it keep their new
	 * text.
	 */
	public void updateStatusTemp(int loop, int updateType) {
		// The blanking branch ignores loop, but loop still reaches _displaySystemInfo, which can
		// show a red disconnect warning while every other field is empty.
		if (updateType == 0) {
			// Segment No
			txtSegNo.setText("");
			
			// Pattern Repeat
			txtPatternRepeat.setText("");
			
			// Segment Repeat
			txtSegmentRepeat.setText("");
			
			// PID Number
			txtPidNumber.setText("");
			
			// Seg Time
			txtSegTime.setText("");
			
			// Process Time
			txtProcessTime.setText("");
			
			_displaySystemInfo(loop, updateType);
		} else {
			// Loops 1 and 2 both read TEMP_MAP from separate keys. Loop 1 uses 0040/0041,
			// 0044/0045, 0048/0049, 0007, 0052-0055 and 0034-0036. Loop 2 uses 0042/0043,
			// 0046/0047, 0050/0051, 0008, 0056-0059 and 0037-0039.
			if (loop == 1) {
				// Each pair is shown as "first / second" through Misc.getPad with widths 2, 3 and
				// 2; for example, hex "000A" and "0010" parse to 10 and 16, so the segment number
				// reads "10 / 16".
				if(updateType==2) {
					// Segment No
					txtSegNo.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0040"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0041"),16)), 2, "0", false));
					
					// Pattern Repeat
					txtPatternRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0044"),16)), 3, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0045"),16)), 3, "0", false));
					
					// Segment Repeat
					txtSegmentRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0048"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0049"),16)), 2, "0", false));
				} else {
					// Segment No
					txtSegNo.setText("");
					
					// Pattern Repeat
					txtPatternRepeat.setText("");
					
					// Segment Repeat
					txtSegmentRepeat.setText("");
				}
				
				// PID Number
				txtPidNumber.setText(Integer.toString(Integer.parseInt(AppConstants.TEMP_MAP.get("0007"),16)));
				
				// Process time below is not derived from a single count: it comes from three
				// separate hex fields already split into hours, minutes and seconds (widths 4, 2,
				// 2). It is shown for any nonzero updateType.
				if(updateType==2) {
					// Seg Time
					int now_tm = (Integer.parseInt(AppConstants.TEMP_MAP.get("0052"),16)*65536) + (Integer.parseInt(AppConstants.TEMP_MAP.get("0053"),16)); 
					// Each time is one second count built from two hex words as high * 65536 +
					// low. For example, high "0001" and low "0E10" give 65536 + 3600 = 69136
					// seconds. A high word of 0x8000 or more exceeds int range and yields a
					// negative count.
					int tot_tm = (Integer.parseInt(AppConstants.TEMP_MAP.get("0054"),16)*65536) + (Integer.parseInt(AppConstants.TEMP_MAP.get("0055"),16)); 
					// Hours come from /3600, minutes from %3600/60 and seconds from the final %60.
					// Tracing 69136: 19 hours leaves 736, which is 12 minutes and 16 seconds, with
					// hours passed at width 3.
					txtSegTime.setText( 
						Misc.getPad(Integer.valueOf(now_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((now_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((now_tm%3600)%60), 2, "0", false) + "S" + " / " +
						Misc.getPad(Integer.valueOf(tot_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)%60), 2, "0", false) + "S"
					);
				} else {
					txtSegTime.setText("");
				}
				
				// Process Time
				txtProcessTime.setText( 
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0034"),16)), 4, "0", false) + "H" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0035"),16)), 2, "0", false) + "M" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0036"),16)), 2, "0", false) + "S"
				);
				
				// System Information
				_displaySystemInfo(loop, updateType);
			} else if (loop == 2) {
				// Same layout as the loop 1 branch, read from loop 2's keys.
				if(updateType==2) {
					// Segment No
					txtSegNo.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0042"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0043"),16)), 2, "0", false));
					
					// Pattern Repeat
					txtPatternRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0046"),16)), 3, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0047"),16)), 3, "0", false));
					
					// Segment Repeat
					txtSegmentRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0050"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0051"),16)), 2, "0", false));
				} else {
					// Segment No
					txtSegNo.setText("");
					
					// Pattern Repeat
					txtPatternRepeat.setText("");
					
					// Segment Repeat
					txtSegmentRepeat.setText("");
				}
				
				// PID Number
				txtPidNumber.setText(Integer.toString(Integer.parseInt(AppConstants.TEMP_MAP.get("0008"),16)));
				
				if(updateType==2) {
					// Seg Time
					int now_tm = (Integer.parseInt(AppConstants.TEMP_MAP.get("0056"),16)*65536) + (Integer.parseInt(AppConstants.TEMP_MAP.get("0057"),16)); 
					// Same high * 65536 + low combination as loop 1, from keys 0056-0059.
					int tot_tm = (Integer.parseInt(AppConstants.TEMP_MAP.get("0058"),16)*65536) + (Integer.parseInt(AppConstants.TEMP_MAP.get("0059"),16)); 
					txtSegTime.setText( 
						Misc.getPad(Integer.valueOf(now_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((now_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((now_tm%3600)%60), 2, "0", false) + "S" + " / " +
						Misc.getPad(Integer.valueOf(tot_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)%60), 2, "0", false) + "S"
					);
				} else {
					txtSegTime.setText("");
				}
				
				// Process Time
				txtProcessTime.setText( 
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0037"),16)), 4, "0", false) + "H" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0038"),16)), 2, "0", false) + "M" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0039"),16)), 2, "0", false) + "S"
				);
				
				// System Information
				_displaySystemInfo(loop, updateType);
			}
			
			// This is a separate if rather than part of the chain above; since loop holds one
			// value, at most one branch runs. Loop 3 switches to TEMP1000_MAP, whose keys
			// (0027-0036, 0009, 0024-0026) are the same ones TEMI_MAP uses in updateStatus.
			if (loop == 3) {
				if(updateType==2) {
					// Segment No
					txtSegNo.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0027"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0028"),16)), 2, "0", false));
					
					// Pattern Repeat
					txtPatternRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0029"),16)), 3, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0030"),16)), 3, "0", false));
					
					// Segment Repeat
					txtSegmentRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0031"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0032"),16)), 2, "0", false));
				} else {
					// Segment No
					txtSegNo.setText("");
					
					// Pattern Repeat
					txtPatternRepeat.setText("");
					
					// Segment Repeat
					txtSegmentRepeat.setText("");
				}
				
				// PID Number
				txtPidNumber.setText(Integer.toString(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0009"),16)));
				
				if(updateType==2) {
					// Seg Time
					int now_tm = (Integer.parseInt(AppConstants.TEMP1000_MAP.get("0033"),16)*65536) + (Integer.parseInt(AppConstants.TEMP1000_MAP.get("0034"),16)); 
					// Same high * 65536 + low second count, from keys 0033-0036 of TEMP1000_MAP.
					int tot_tm = (Integer.parseInt(AppConstants.TEMP1000_MAP.get("0035"),16)*65536) + (Integer.parseInt(AppConstants.TEMP1000_MAP.get("0036"),16)); 
					txtSegTime.setText( 
						Misc.getPad(Integer.valueOf(now_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((now_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((now_tm%3600)%60), 2, "0", false) + "S" + " / " +
						Misc.getPad(Integer.valueOf(tot_tm/3600), 3, "0", false) + "H" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)/60), 2, "0", false) + "M" +
						Misc.getPad(Integer.valueOf((tot_tm%3600)%60), 2, "0", false) + "S"
					);
				} else {
					txtSegTime.setText("");
				}
				
				// Process Time
				txtProcessTime.setText( 
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0024"),16)), 4, "0", false) + "H" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0025"),16)), 2, "0", false) + "M" +
					Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0026"),16)), 2, "0", false) + "S"
				);
				
				// System Information
				_displaySystemInfo(loop, updateType);
			}
		}
	}
	
	/**
	 * Applies the same updateType rules as updateStatusTemp to TEMI_MAP: 0 blanks, 2 shows
	 * everything, and other values show only the PID number and process time. It never calls
	 * _displaySystemInfo and hides the system information row instead.
	 */
	public void updateStatus(int updateType) {
		// Nothing in this class makes sysInfoLayout visible again, so once this has run the row
		// stays hidden even when updateStatusTemp later writes to txtSysInfo.
		if (sysInfoLayout.getVisibility() != View.GONE) 
			sysInfoLayout.setVisibility(View.GONE);
		
		// There is no loop check here, so every nonzero updateType parses TEMI_MAP entries, and a
		// null or non-hex entry throws NumberFormatException.
		if (updateType == 0) {
			// Segment No
			txtSegNo.setText("");
			
			// Pattern Repeat
			txtPatternRepeat.setText("");
			
			// Segment Repeat
			txtSegmentRepeat.setText("");
			
			// PID Number
			txtPidNumber.setText("");
			
			// Seg Time
			txtSegTime.setText("");
			
			// Process Time
			txtProcessTime.setText("");
		} else {
			if(updateType==2) {
				// Segment No
				txtSegNo.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0027"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0028"),16)), 2, "0", false));
				
				// Pattern Repeat
				txtPatternRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0029"),16)), 3, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0030"),16)), 3, "0", false));
				
				// Segment Repeat
				txtSegmentRepeat.setText(Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0031"),16)), 2, "0", false) + " / " + Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0032"),16)), 2, "0", false));
			} else {
				// Segment No
				txtSegNo.setText("");
				
				// Pattern Repeat
				txtPatternRepeat.setText("");
				
				// Segment Repeat
				txtSegmentRepeat.setText("");
			}
			
			// PID Number
			txtPidNumber.setText(Integer.toString(Integer.parseInt(AppConstants.TEMI_MAP.get("0009"),16)));
			
			if(updateType==2) {
				// Seg Time
				int now_tm = (Integer.parseInt(AppConstants.TEMI_MAP.get("0033"),16)*65536) + (Integer.parseInt(AppConstants.TEMI_MAP.get("0034"),16)); 
				// Same high * 65536 + low second count as in updateStatusTemp, from keys
				// 0033-0036.
				int tot_tm = (Integer.parseInt(AppConstants.TEMI_MAP.get("0035"),16)*65536) + (Integer.parseInt(AppConstants.TEMI_MAP.get("0036"),16)); 
				txtSegTime.setText( 
					Misc.getPad(Integer.valueOf(now_tm/3600), 3, "0", false) + "H" +
					Misc.getPad(Integer.valueOf((now_tm%3600)/60), 2, "0", false) + "M" +
					Misc.getPad(Integer.valueOf((now_tm%3600)%60), 2, "0", false) + "S" + " / " +
					Misc.getPad(Integer.valueOf(tot_tm/3600), 3, "0", false) + "H" +
					Misc.getPad(Integer.valueOf((tot_tm%3600)/60), 2, "0", false) + "M" +
					Misc.getPad(Integer.valueOf((tot_tm%3600)%60), 2, "0", false) + "S"
				);
			} else {
				txtSegTime.setText("");
			}
			
			// Process Time
			txtProcessTime.setText( 
				Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0024"),16)), 4, "0", false) + "H" +
				Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0025"),16)), 2, "0", false) + "M" +
				Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMI_MAP.get("0026"),16)), 2, "0", false) + "S"
			);
		}
	}
	
	/**
	 * Sets the system information line for loops 1 to 3 and leaves it unchanged for any other
	 * loop. A flag word is parsed first, and its two low bits take precedence with a red warning.
	 * Otherwise the text turns white and, only when updateType is 2, shows two groups shaped like
	 * yyyy/MM/dd HH:mm, joined by " ~ ".
	 */
	private void _displaySystemInfo(int loop, int updateType) {
		if (loop == 1) {
			// Loops 1 and 2 test the same flag word, key 0031 of TEMP_MAP, so a set bit shows the
			// warning on either loop's view.
			int sysInfo = Integer.parseInt(AppConstants.TEMP_MAP.get("0031"),16);
			
			// Bit 0 is tested before bit 1, so with both set (value 3) only the control part
			// message appears.
			if ((sysInfo & 0x0001) == 0x0001) {
				txtSysInfo.setText("CONTROL PART WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else if ((sysInfo & 0x00002) == 0x0002) {
				txtSysInfo.setText("I/O BOARD WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else {
				// The colour is reset to white because an earlier call may have left it red; both
				// paths below also replace the warning text.
				txtSysInfo.setTextColor(Color.WHITE);
				
				if(updateType==2) {
					// The value at key 0260 picks the form. Any value other than 1 shows both the
					// 0261-0265 and 0266-0270 groups; a value of 1 shows only the first group
					// followed by the fixed dash placeholder.
					int normal = Integer.parseInt(AppConstants.TEMP_MAP.get("0260"),16);
					if(normal != 1) {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0261"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0262"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0263"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0264"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0265"),16)), 2, "0", false) + " ~ " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0266"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0267"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0268"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0269"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0270"),16)), 2, "0", false)
						);
					} else {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0261"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0262"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0263"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0264"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0265"),16)), 2, "0", false) + " ~ " +
							"----/--/-- --:--"
						);
					}
				} else {
					// For any updateType other than 2 the line is blanked, so text from an earlier
					// type-2 call does not remain.
					txtSysInfo.setText("");
				}
			}
		} else if (loop == 2) {
			int sysInfo = Integer.parseInt(AppConstants.TEMP_MAP.get("0031"),16);
			
			if ((sysInfo & 0x0001) == 0x0001) {
				txtSysInfo.setText("CONTROL PART WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else if ((sysInfo & 0x00002) == 0x0002) {
				txtSysInfo.setText("I/O BOARD WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else {
				txtSysInfo.setTextColor(Color.WHITE);
				
				if(updateType==2) {
					// Loop 2 uses its own key 0271 to choose the form and 0272-0281 for the two
					// groups, with the same rule as loop 1: anything but 1 shows both groups.
					int normal = Integer.parseInt(AppConstants.TEMP_MAP.get("0271"),16);
					if(normal != 1) {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0272"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0273"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0274"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0275"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0276"),16)), 2, "0", false) + " ~ " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0277"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0278"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0279"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0280"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0281"),16)), 2, "0", false)
						);
					} else {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0272"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0273"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0274"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0275"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP_MAP.get("0276"),16)), 2, "0", false) + " ~ " +
							"----/--/-- --:--"
						);
					}
				} else {
					txtSysInfo.setText("");
				}
			}
		}
		
		// Loop 3 reads TEMP1000_MAP and takes its flag word from key 0045, with the same bit order
		// as loops 1 and 2.
		if (loop == 3) {
			int sysInfo = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0045"),16);
			
			if ((sysInfo & 0x0001) == 0x0001) {
				txtSysInfo.setText("CONTROL PART WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else if ((sysInfo & 0x00002) == 0x0002) {
				txtSysInfo.setText("I/O BOARD WAS DISCONNECTED!");
				txtSysInfo.setTextColor(Color.RED);
			} else {
				txtSysInfo.setTextColor(Color.WHITE);
				
				if(updateType==2) {
					int normal = Integer.parseInt(AppConstants.TEMP1000_MAP.get("0260"),16);
					// Here a value of 1 at key 0260 shows both groups, 0261-0265 and 0266-0270.
					// Any other value shows the first group with the dash placeholder, the reverse
					// of the choice made for loops 1 and 2.
					if(normal == 1) {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0261"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0262"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0263"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0264"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0265"),16)), 2, "0", false) + " ~ " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0266"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0267"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0268"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0269"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0270"),16)), 2, "0", false)
						);
					} else {
						txtSysInfo.setText(
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0261"),16)), 4, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0262"),16)), 2, "0", false) + "/" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0263"),16)), 2, "0", false) + " " +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0264"),16)), 2, "0", false) + ":" +
							Misc.getPad(Integer.valueOf(Integer.parseInt(AppConstants.TEMP1000_MAP.get("0265"),16)), 2, "0", false) + " ~ " +
							"----/--/-- --:--"
						);
					}
				} else {
					txtSysInfo.setText("");
				}
			}
		}
	}

	// ---------- 화면 구성용 ----------
	private APTextView	txtSegNo							= null;
	private APTextView	txtPatternRepeat					= null;
	private APTextView	txtSegmentRepeat					= null;
	private APTextView	txtPidNumber						= null;
	private APTextView	txtSegTime							= null;
	private APTextView	txtProcessTime						= null;
	/**
	 * Row that holds txtSysInfo; within this class only updateStatus changes its visibility.
	 */
	private LinearLayout	sysInfoLayout						= null;
	private APTextView	txtSysInfo							= null;
	// ---------- //화면 구성용 ----------

	@Override
	public void onViewReady() {
		super.onViewReady();
		// _parent is not declared in this class; it supplies getSystemService for obtaining the
		// inflater.
		LayoutInflater oInflater = (LayoutInflater) _parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout to the container and returns that
		// root, so the findViewById calls below search the container's new children.
		final View oMainView = oInflater.inflate(R.layout.item_samwon_status,	this);

		// ---------- 화면 구성용 ----------
		txtSegNo = (APTextView) oMainView.findViewById(R.id.txtSegNo);
		// Each cast expects the layout to declare the id with a matching view type. A different
		// type throws ClassCastException, and an absent id leaves the field null until an update
		// method dereferences it.
		txtPatternRepeat = (APTextView) oMainView.findViewById(R.id.txtPatternRepeat);
		txtSegmentRepeat = (APTextView) oMainView.findViewById(R.id.txtSegmentRepeat);
		txtPidNumber = (APTextView) oMainView.findViewById(R.id.txtPidNumber);
		txtSegTime = (APTextView) oMainView.findViewById(R.id.txtSegTime);
		txtProcessTime = (APTextView) oMainView.findViewById(R.id.txtProcessTime);
		sysInfoLayout = (LinearLayout) oMainView.findViewById(R.id.sysInfoLayout);
		txtSysInfo = (APTextView) oMainView.findViewById(R.id.txtSysInfo);
		// ---------- //화면 구성용 ----------
	}
};
