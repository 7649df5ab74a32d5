/*
 * Button data for one grid cell, built from a type or settings.
 */
package app.actionable;

import app.json.Dict;

public final class CustomButtonData extends AbstractActionable {

	public CustomButtonData(ActionableType type) {
		super(type);
	}	

	public CustomButtonData(Dict config) {
		super(config);
	}	

}
