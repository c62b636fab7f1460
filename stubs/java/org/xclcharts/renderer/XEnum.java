// Stand-in for XCLCharts' XEnum (XCLCharts is not served by any registry), written from the app's calls.
package org.xclcharts.renderer;

public class XEnum {

    /**
     * How a dial pointer is drawn: a thin line, or a triangle whose base sits on the centre.
     */
    public enum PointerStyle {
        TRIANGLE, LINE
    }
}
