// Stand-in for MPAndroidChart's Description: a chart part the project only switches off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
