/*
 * Unmarshaller listener whose afterUnmarshal callback only delegates to the base class, adding no
 * behaviour of its own.
 */
package com.evvidor.common.oxm.listener;

import javax.xml.bind.Unmarshaller;

public class OxmUnmarshallerListener extends Unmarshaller.Listener {

	public OxmUnmarshallerListener() {
		super();
	}

	@Override
	public void afterUnmarshal(Object target, Object parent) {
		super.afterUnmarshal(target, parent);
	}
	
	
}
