package fenronor.pd.service.api.userprofile;

import fenronor.mobility.internal.UserPropertySerializer;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named user property with a confidence, the property types it covers and the providers it was taken from.
 */
public class UserProperty implements  Parcelable, Serializable {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * What type of user property this object refers to.
	 */
	private ArrayList<PropertyType> mPropertyTypes = new ArrayList<PropertyType>();

	/**
	 * Where user property were taken from.
	 */
	private ArrayList<PropertyProvider> mPropertyProviders = new ArrayList<PropertyProvider>();

	/**
	 * The name of the User Property.
	 */
	private String mName;
	
	/**
	 * The confidence of the user property.
     */
	private float mConfidence;

	/**
	 * Create a user property from a parcel.
	 * @param in the parcel to read from
	 */
	public UserProperty(Parcel in) {
		mName = in.readString();
		mConfidence = in.readFloat();
		mPropertyTypes = in.createTypedArrayList(PropertyType.CREATOR);
		mPropertyProviders = in.createTypedArrayList(PropertyProvider.CREATOR);
	}

	public UserProperty(String name, float confidence, ArrayList<PropertyType> propertyTypes, ArrayList<PropertyProvider> propertyProviders) {
		mName = name;
		mConfidence = confidence;
		mPropertyTypes = propertyTypes;
		mPropertyProviders = propertyProviders;
	}
	
	/**
	 * Creates a new Android Parcelable
	 */
	public static final Parcelable.Creator<UserProperty> CREATOR =
			new Parcelable.Creator<UserProperty>() {
		@Override
		public final UserProperty createFromParcel(Parcel in) {
			return new UserProperty(in);
		}
		@Override
		public final UserProperty[] newArray(int size) {
			return new UserProperty[size];
		}
	};

	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(mName);
		out.writeFloat(mConfidence);
		out.writeObject(mPropertyTypes);
		out.writeObject(mPropertyProviders);
	}
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		mName = (String)in.readObject();
		mConfidence = in.readFloat();
		mPropertyTypes = (ArrayList<PropertyType>)in.readObject();
		mPropertyProviders = (ArrayList<PropertyProvider>) in.readObject();
	}

	public UserProperty deepCopy(){
		return (UserProperty) UserPropertySerializer.copyUserProperty(this);
	}

	public void updateProviders(ArrayList<PropertyProvider> providers){
		if(providers==null){
			return;
		}
		for(PropertyProvider provider:providers){
			// Iterate over a copy, the list is changed inside the loop
			for(PropertyProvider property:new ArrayList<PropertyProvider>(mPropertyProviders)){
				if (property.getName().equalsIgnoreCase(provider.getName())) {
					if(property.getConfidence()<provider.getConfidence()){
						mPropertyProviders.remove(property);
						mPropertyProviders.add(provider);
					}
				}
			}
		}
	}

	public void updateTypes(ArrayList<PropertyType> types){
		if(types==null){
			return;
		}
		for(PropertyType type:types){
			// Iterate over a copy, the list is changed inside the loop
			for(PropertyType property:new ArrayList<PropertyType>(mPropertyTypes)){
				if (property.getName().equalsIgnoreCase(type.getName())) {
					if(property.getConfidence()<type.getConfidence()){
						mPropertyTypes.remove(property);
						mPropertyTypes.add(type);
					}
				}
			}
		}
	}

	/**
	 * Get the name of the user property
	 * @return the name of the user property
	 */
	public String getName(){
		return mName;
	}

	/**
	 * Get the confidence for the user property
	 * @return confidence for user property
	 */
	public float getConfidence(){
		return mConfidence;
	}

	/**
	 * Get the property types
	 * @return the property types
	 */
	public ArrayList<PropertyType> getPropertyTypes(){
		return mPropertyTypes;
	}

	/**
	 * Get the info about the property providers.
     * @return the list of property providers.
	 */
	public ArrayList<PropertyProvider> getPropertyProviders(){
		return mPropertyProviders;
	}

	@Override
	public String toString(){
		StringBuilder sb  = new StringBuilder();
		sb.append("[").append("Name: ").append(mName).append(";").append("Confidence: ").
                append(mConfidence).append(";");
		for(PropertyType type:mPropertyTypes){
			sb.append("Type: ").append(type.getName()).append(";").append("Confidence: ").
                    append(type.getConfidence()).append(";");
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeFloat(mConfidence);
		dest.writeTypedList(mPropertyTypes);
		dest.writeTypedList(mPropertyProviders);
	}
}
