// Stand-in for xUtils' RequestParams: form fields and files of a POST body.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	final List<Object[]> fields = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, java.io.File file) {
		fields.add(new Object[] { name, file });
	}

	boolean hasFile() {
		for (Object[] field : fields) {
			if (field[1] instanceof java.io.File) {
				return true;
			}
		}
		return false;
	}
}
