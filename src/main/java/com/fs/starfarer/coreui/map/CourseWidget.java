package com.fs.starfarer.coreui.map;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The campaign screen's display of the course laid in.
 */
public class CourseWidget extends ChildContainerPanel {
}
