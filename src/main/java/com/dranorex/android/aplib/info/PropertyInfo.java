/*
 * Holds one tweened property: target object, method name and start, change and end values.
 * toString prints them as start, end, change and needs classInstance set.
 */
package com.dranorex.android.aplib.info;

public class PropertyInfo {
	public Object classInstance = null;
	public String methodName = "";
	public double startValue = 0;
	public double changeTo = 0;
	public double endValue = 0;

	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PropertyInfo [");
        sb.append(classInstance.toString()).append(",");
        sb.append("[");
        sb.append(startValue).append(",");
        sb.append(endValue).append(",");
        sb.append(changeTo).append("]]");

		return sb.toString();
	}
}
