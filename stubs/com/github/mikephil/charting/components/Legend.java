// Stand-in for MPAndroidChart's Legend: a chart part the project only switches off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
