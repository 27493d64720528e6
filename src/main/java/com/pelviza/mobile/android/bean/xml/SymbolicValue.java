/*
 * An IdName that also carries a symbolicId. pullXML lets IdName.pullXML register its listeners on
 * the same context, then adds one for the symbolicId child. The Parcel array carries id, name and
 * symbolicId in that order.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class SymbolicValue extends IdName implements Parcelable{
	
	public String symbolicId;
	
	public static Context<SymbolicValue> pullXML(Element symbolValueElement, StartEndListener<SymbolicValue> listener) {
		
		final Context<SymbolicValue> context = createContext(SymbolicValue.class, symbolValueElement, listener);
		IdName.pullXML(context, symbolValueElement);
		
		symbolValueElement.getChild("symbolicId").setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				context.currentContext().symbolicId = body;
				
			}
		});
		return context;
	}
	
	public SymbolicValue() {

	}

	public SymbolicValue(String id, String name) {
		super(id, name);
	}


	public SymbolicValue(Parcel in) {

		// The first slot is cast to IdValue, so writeToParcel must keep writing id first. The
		// class loader lets that object be rebuilt.
		Object[] array = in.readArray(getClass().getClassLoader());
		int index = 0;
		id = (IdValue) array[index++];
		name = (String) array[index++];
		symbolicId = (String) array[index++];
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {

		Object[] array = new Object[] { id, name, symbolicId};
		dest.writeArray(array);

	}

	public static final Parcelable.Creator<SymbolicValue> CREATOR = new Parcelable.Creator<SymbolicValue>() {
		public SymbolicValue createFromParcel(Parcel in) {
			return new SymbolicValue(in);
		}

		public SymbolicValue[] newArray(int size) {
			return new SymbolicValue[size];
		}
	};
	

}
