/*
 * Names a method to call on an object with a list of arguments; toString needs classInstance set,
 * since it calls classInstance.toString() directly.
 */
package com.dranorex.android.aplib.info;

import java.util.List;

public class DelegateInfo {
    public Object classInstance = null;
    public String methodName = "";
    public List<Object> params = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DelegateInfo [");
        sb.append(classInstance.toString()).append(",");
        sb.append(methodName).append(",");
        sb.append(params).append("]");
        return sb.toString();
    }
}
