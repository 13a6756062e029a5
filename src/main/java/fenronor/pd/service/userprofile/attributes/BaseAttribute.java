/*
 * Builds one user-profile property for a single attribute from two sources and hands back their
 * merge. The first source is database rows for the provider keys in typeNames, which
 * aggregateProperty resolves through the profile store into cachedProperty. The second is visit
 * time per POI key, kept by week and weekday in statistics and turned by buildProperty into
 * mergedProperty. queryProperty picks a path from a command string, and both paths, like
 * getProperty, end in mergeProperties. Serialization writes a fixed list of fields, so
 * attributeIndex, store and db are null after reading until they are assigned again.
 */
package fenronor.pd.service.userprofile.attributes;

import fenronor.mobility.internal.AttributeCollector;
import fenronor.mobility.internal.AttributeEvaluator;
import fenronor.mobility.internal.ConfigAttribute;
import fenronor.mobility.internal.LogManager;
import fenronor.mobility.internal.PoiCategory;
import fenronor.mobility.internal.ProfileCollector;
import fenronor.mobility.internal.ProfileStore;
import fenronor.mobility.internal.ServiceConfig;
import fenronor.mobility.internal.ServiceNames;
import fenronor.mobility.internal.QueryUtils;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.PropertyProvider;
import fenronor.pd.service.api.userprofile.PropertyType;
import fenronor.pd.service.api.userprofile.UserProperty;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BaseAttribute implements Serializable
{
	private String attributeName;
	/**
	 * Provider keys that filter the database query in aggregateProperty; loadProperty adds and
	 * removes keys, and aggregateProperty drops keys the store has no record for.
	 */
	public HashSet typeNames;
	public AttributeCollector attributeIndex;
	public transient ProfileCollector store;
	public transient ProfileStore db;

	/**
	 * Visit statistics keyed by AttributeEvaluator.poiKey of the visited POI; an entry is created
	 * on its first qualifying visit and read back by buildProperty.
	 */
	private Map<String, BaseAttributeStatistics> statistics;

	/**
	 * Set to the highest record weight seen by the last aggregateProperty run, even when the
	 * returned property's confidence is forced to zero.
	 */
	private float confidence;

	/**
	 * When false, aggregateProperty keeps at most one subtype, chosen by pickBestType.
	 */
	private boolean keepAllTypes;

	/**
	 * Property built from database rows by aggregateProperty; the value kept in mergedProperty
	 * below is the one built from visit statistics.
	 */
	private UserProperty cachedProperty;
	private UserProperty mergedProperty;

	private static final long serialVersionUID = 1L;
	public int version;


	/**
	 * The profile collector, attribute index and database handle are kept but not serialized;
	 * statistics starts empty and both properties start null, so the first getProperty builds
	 * them.
	 */
	public BaseAttribute(String attributeName, ProfileCollector store, AttributeCollector attributeIndex, ProfileStore db, boolean keepAllTypes)
	{
		this.typeNames = new HashSet();
		this.version = 1;
		this.store = null;
		this.db = null;
		this.db = db;
		this.attributeIndex = attributeIndex;
		this.store = store;
		this.attributeName = attributeName;
		this.keepAllTypes = keepAllTypes;
		this.statistics = new HashMap();
	}

	/**
	 * Field order here must match readObject exactly, because the stream carries no field names.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(this.typeNames);
		out.writeObject(this.attributeName);
		out.writeFloat(this.confidence);
		out.writeBoolean(this.keepAllTypes);
		out.writeObject(this.statistics);
		out.writeInt(this.version);
		out.writeObject(this.cachedProperty);
		out.writeObject(this.mergedProperty);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.typeNames = (HashSet) in.readObject();
		this.attributeName = ((String) in.readObject());
		this.confidence = in.readFloat();
		this.keepAllTypes = in.readBoolean();
		this.statistics = ((Map) in.readObject());
		this.version = in.readInt();
		this.cachedProperty = ((UserProperty) in.readObject());
		this.mergedProperty = ((UserProperty) in.readObject());
	}



	private static char[] stringKeys = {};
	private static long stringSeed = -739547627256313916L;

	private static int opCounter = 0;
	private static int opState = 1;

	// Decodes a string stored in the key table by XOR with the given key and the position-based seed.
	private static String decodeString(int offset, char xorKey, int length) {
		char[] c = new char[length];
		for(int i=0;i<length;i++) {
			opCounter = (opState + 7) % 128;
			c[i] = (char) (stringKeys[offset+i] ^ xorKey ^ (i * stringSeed));
		}
		return new String(c);
	}


	/**
	 * params[0] selects the operation: one command expects a Set of type names in params[1], the
	 * other a POI, then start time and duration in milliseconds as Longs. Any other command
	 * returns null, while a null or missing params[0] throws before any dispatch.
	 */
	public UserProperty queryProperty(Object... params)
	{
		UserProperty ret = null;

		LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(0, '\0', 7).intern(),
				decodeString(7, '\0', 11).intern()+attributeName, decodeString(18, '\0', 7).intern()+params[0]);

		if (params[0].equals(decodeString(25, '\ue802', 3).intern()))
		{
			@SuppressWarnings("unchecked")
			Set<String> typeNames = (Set<String>) params[1];
			ret = loadProperty(typeNames);
		}
		else if (params[0].equals(decodeString(28, '\0', 3).intern()))
		{
			POI poi = (POI) params[1];
			long startTime = ((Long) params[2]).longValue();
			long timeSpent = ((Long) params[3]).longValue();
			ret = updateStatistics(poi, startTime, timeSpent);
		}
		
		return ret;
	}

	/**
	 * Records a visit only when the POI has a category under this attribute and the visit lasts at
	 * least its rank in whole minutes. For rank 10, a 600000 ms visit counts (10 minutes) while
	 * 599999 ms gives 9 and is ignored.
	 */
	private UserProperty updateStatistics(POI poi, long startTime, long timeSpent)
	{
		UserProperty ret = null;

		String poiKey = AttributeEvaluator.poiKey(poi);

		PoiCategory poiCategory = (PoiCategory) this.attributeIndex.lookup(poiKey, this.attributeName);
		if (poiCategory != null && poiCategory.rank <= timeSpent / 1000 /60)
		{
			String statKey = AttributeEvaluator.poiKey(poi);
			if (!statistics.containsKey(statKey))
			{
				statistics.put(statKey, new BaseAttributeStatistics(System.currentTimeMillis()));
			}

			BaseAttributeStatistics entry = statistics.get(statKey);

			long weekStartTime;
			// Appends 7-day weeks until startTime falls inside the last one. If the last week
			// began at T and startTime is T plus 15 days, weeks at T+7d and T+14d are added; a
			// start exactly 7 days after a week's start stays in that week.
			while (startTime > (weekStartTime = entry.weeks.getLast().startTime) + 1000L * 60 * 60 * 24 * 7)
			{
				entry.addWeek(weekStartTime + 1000L * 60 * 60 * 24 * 7);
			}


			Date startTimeMinusBugDate = new Date();
			Date stopTimeMinusBugDate = new Date();
			startTimeMinusBugDate.setTime(startTime);
			stopTimeMinusBugDate.setTime(startTime + timeSpent);

			Calendar startCal = Calendar.getInstance();
			Calendar stopCal = Calendar.getInstance();
			startCal.setTime(startTimeMinusBugDate);
			stopCal.setTime(stopTimeMinusBugDate);


			// DAY_OF_WEEK runs 1 to 7 from Sunday, so these indexes run 0 (Sunday) to 6
			// (Saturday), in the default time zone.
			int minDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK) - 1;
			int maxDayOfWeek = stopCal.get(Calendar.DAY_OF_WEEK) - 1;

			if (minDayOfWeek == maxDayOfWeek)
			{
				entry.addSample(timeSpent, entry.weeks.getLast(), minDayOfWeek);
			}
			else
			{
				// Epoch milliseconds modulo one day give the time since UTC midnight of the
				// visit's end. For a 3 h visit ending at 01:00 this is 1 h, leaving 2 h for the
				// start day.
				long stopTimeInDay = (startTime + timeSpent) % (1000L * 60 * 60 * 24);
				long startTimeInDay = timeSpent - stopTimeInDay;

				// One millisecond past the midnight that splits the visit; it becomes the start of
				// a new week in the Saturday-to-Sunday case.
				long nextDayStartTime = startTime + startTimeInDay + 1L;
				// A smaller start index means both days are in the same week; otherwise the visit
				// ran from Saturday (6) into Sunday (0) and the rest goes into a fresh week.
				if (minDayOfWeek < maxDayOfWeek)
				{
					entry.addSample(startTimeInDay, entry.weeks.getLast(), minDayOfWeek);

					Week currWeek = entry.weeks.getLast();

					// the remainder of the visit falls on the following day of the same week
					int newDay = (currWeek.days[maxDayOfWeek].hours == 0.0D) ? 1 : 0;
					// The stop-day share is added straight into the day, week and entry totals
					// rather than through addSample.
					currWeek.visitedDays += newDay;
					entry.dayCount += newDay;
					Day stopDay = currWeek.days[maxDayOfWeek];
					double stopHours = BaseAttributeStatistics.millisToHours(stopTimeInDay);
					stopDay.hours += stopHours;
					currWeek.hours += stopHours;
					entry.totalHours += stopHours;
				}
				else
				{
					entry.addSample(startTimeInDay, entry.weeks.getLast(), minDayOfWeek);
					entry.addWeek(nextDayStartTime);
					entry.addSample(stopTimeInDay, entry.weeks.getLast(), 0);

					// The split visit went through addSample twice, so sampleCount is lowered by
					// one here.
					entry.sampleCount -= 1L;
				}
			}

			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(51, '\ua545', 16).intern(),
					this.statistics.get(statKey).toString());

			// If buildProperty returns null, the merge keeps mergedProperty only when it has
			// positive confidence; when neither side has any, mergedProperty becomes null.
			this.mergedProperty = mergeProperties(this.mergedProperty, buildProperty(poiKey, poiCategory));
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(31, '\0', 16).intern(),
					decodeString(7, '\0', 11).intern()+attributeName,
					(cachedProperty==null)?decodeString(47, '\0', 4).intern():cachedProperty.toString());
			// A null statistics property makes this call return null even when cachedProperty
			// exists.
			if (this.mergedProperty != null) {
				ret = mergeProperties(this.cachedProperty, this.mergedProperty);
			}
		}
		return ret;
		}

	// Returns whichever property has a non-zero confidence, or a merge of both when both have one.
	private static UserProperty mergeProperties(UserProperty a, UserProperty b)
	{
		UserProperty ret = null;

		if ((a == null || a.getConfidence() == 0.0F) && (b == null || b.getConfidence() == 0.0F)){
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(67, '\u5061', 15).intern(),
					decodeString(82, '\ud058', 9).intern(), decodeString(91, '\0', 4).intern());
		}
		else if ((a == null || a.getConfidence() == 0.0F) && (b != null) && (b.getConfidence() > 0.0F)) {
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(67, '\u5061', 15).intern(),
					decodeString(82, '\ud058', 9).intern(), b.toString());
			ret = b;
		}
		else if ((a != null) && (a.getConfidence() > 0.0F) && ((b == null) || (b.getConfidence() == 0.0F))) {
			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(67, '\u5061', 15).intern(),
					decodeString(82, '\ud058', 9).intern(), a.toString());
			ret = a;
		}
		else {
			UserProperty merged;
			// On equal confidence b is the base; the copy, not either input, receives the other
			// side's types and providers.
			if (a.getConfidence() > b.getConfidence())
			{
				merged = a.deepCopy();
				merged.updateTypes(b.getPropertyTypes());
				merged.updateProviders(b.getPropertyProviders());
			}
			else
			{
				merged = b.deepCopy();
				merged.updateTypes(a.getPropertyTypes());
				merged.updateProviders(a.getPropertyProviders());
			}

			LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(67, '\u5061', 15).intern(),
					decodeString(95, '\uefd4', 19).intern(), merged.toString());

			ret = merged;
		}
		return ret;
	}

	/**
	 * Adds one subtype per child category whose periods match the stored statistics for poiKey,
	 * using the child's name and weight; returns null when none match. Requires a non-null
	 * category and a statistics entry for poiKey.
	 */
	private UserProperty buildProperty(String poiKey, PoiCategory parentPoiCategory)
	{
		ArrayList newSubTypes = new ArrayList();
		ArrayList providers = new ArrayList();

		for (PoiCategory pc : parentPoiCategory.children)
		{
			if (this.statistics.get(poiKey).matchesPeriods(pc)) {
				newSubTypes.add(new PropertyType(null, null, pc.name, pc.weight));
			}
		}
		return newSubTypes.isEmpty() ? null : new UserProperty(parentPoiCategory.name, parentPoiCategory.weight, newSubTypes, providers);
	}

	/**
	 * Reads rows for the given type names: an empty second column or the first fixed name adds the
	 * key to typeNames, the second fixed name removes it, and other names are ignored. The set is
	 * edited row by row, so a later row for the same key decides. cachedProperty is then rebuilt
	 * even when the database is closed.
	 */
	private UserProperty loadProperty(Set<String> typeNames)
	{
		ServiceNames sn = new ServiceNames();

		String[] userColumns = ServiceNames.fallbackProviders;
		Cursor cursor = this.db.isOpen ? this.db.scanner.query(userColumns, 
				QueryUtils.hashAll(typeNames)) : null;

		while (cursor != null && cursor.moveToNext())
		{
			sn.providerKey = cursor.getString(0);
			sn.providerName = cursor.getString(1);

			if ((TextUtils.isEmpty(sn.providerName)) || 
					(sn.providerName.equalsIgnoreCase(decodeString(114, '\0', 9).intern())))
			{
				// An empty provider name counts as an addition.
				this.typeNames.add(sn.providerKey);
			}
			else if (sn.providerName.equalsIgnoreCase(decodeString(123, '\u9775', 11).intern()))
			{
				if (this.typeNames.contains(sn.providerKey)) { 
					this.typeNames.remove(sn.providerKey);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		this.cachedProperty = aggregateProperty();
		LogManager.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(134, '\u16c9', 24).intern(),
				decodeString(7, '\0', 11).intern()+attributeName,(cachedProperty == null)?
				decodeString(158, '\u3ea1', 2).intern():cachedProperty.toString());
		return mergeProperties(this.cachedProperty, this.mergedProperty);
	}

	/**
	 * Scans rows for the current typeNames and, for each row whose name is non-empty and not the
	 * removal name, looks up the key in the store. Subtypes are merged by name and providers by
	 * record.value, each keeping its highest confidence. With a closed database the result has
	 * zero confidence and empty lists.
	 */
	private UserProperty aggregateProperty()
	{
		HashMap<String, PropertyProvider> providers = new HashMap();
		HashMap<String, PropertyType> subTypes = new HashMap();

		ArrayList toDelete = new ArrayList();

		float propertyConfidence = 0.0F;

		ServiceNames sn = new ServiceNames();

		String[] userColumns = ServiceNames.fallbackProviders;

		Cursor cursor = this.db.isOpen ? this.db.scanner.query(userColumns, QueryUtils.hashAll(this.typeNames)) : null;

		while (cursor != null && cursor.moveToNext())
		{
			sn.providerKey = cursor.getString(0);
			sn.providerName = cursor.getString(1);

			if ((!TextUtils.isEmpty(sn.providerName)) && 
					(!sn.providerName.equalsIgnoreCase(decodeString(123, '\u9775', 11).intern())))
			{
				ServiceConfig record = (ServiceConfig) this.store.lookup(sn.providerKey, this.attributeName);
				if (record != null)
				{
					// The maximum starts at zero, so weights 0.4 then 0.7 give 0.7, and negative
					// weights never raise it.
					propertyConfidence = record.weight > propertyConfidence ? record.weight : propertyConfidence;
					for (int i = 0; i < record.entries.size(); i++)
					{
						String subtypeName = ((ConfigAttribute) record.entries.get(i)).name;
						// A subtype's first occurrence comes from createType with its own
						// provider; later ones only raise its confidence and add a provider,
						// except for one fixed subtype name.
						if (!subTypes.containsKey(subtypeName)) {
							subTypes.put(subtypeName, createType(
									(ConfigAttribute) record.entries.get(i)));
						}
						else
						{
							if (subTypes.get(subtypeName).getConfidence() < 
									((ConfigAttribute) record.entries.get(i)).confidence)
							{
								subTypes.get(subtypeName).setConfidence(
										((ConfigAttribute) record.entries.get(i)).confidence);
							}
							if (!subtypeName.equalsIgnoreCase(decodeString(160, '\uc004', 7).intern())) {
								PropertyProvider provider = createProvider((ConfigAttribute) record.entries.get(i));
								if (provider != null) {
									subTypes.get(subtypeName).addProvider(provider);
								}
							}
						}
					}
					if (!TextUtils.isEmpty(record.value))
					{
						if (!providers.containsKey(record.value)) {
							providers.put(record.value, createProviderFromRecord(record));
						} 
						else 
						{

							if (providers.get(record.value).getConfidence() < record.weight) 
							{
								providers.get(record.value).setConfidence(record.weight);
							}
						}

					}
					
				}
				else {
					// Keys without a store record are collected and removed from typeNames after
					// the cursor is closed.
					toDelete.add(sn.providerKey);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		if (!toDelete.isEmpty()) {
			this.typeNames.removeAll(toDelete);
		}
		this.confidence = propertyConfidence;

		// When only the best type is kept and none remains, the property's confidence drops to
		// zero, so mergeProperties treats it as absent.
		HashMap<String, PropertyType> newSubTypes = this.keepAllTypes ? subTypes : pickBestType(subTypes);

		if (!this.keepAllTypes && newSubTypes.isEmpty()) {
			propertyConfidence = 0.0F;
		}
		return new UserProperty(this.attributeName, propertyConfidence, new ArrayList(newSubTypes.values()), new ArrayList(providers.values()));
	}



	// Keeps only the single type with the highest confidence; a tie at the top keeps none.
	private static HashMap pickBestType(HashMap<?, PropertyType> subTypes)
	{
		Object bestType = null;
		float maxConfidence = 0.0F;
		for (PropertyType pt : subTypes.values())
		{
			if (pt.getConfidence() > maxConfidence)
			{
				maxConfidence = pt.getConfidence();
				bestType = pt;
			} else {
				bestType = pt.getConfidence() == maxConfidence ? null : bestType;
				
			}
		}

		HashMap filteredTypes = new HashMap();
		if (bestType != null) {
			filteredTypes.put(((PropertyType) bestType).getName(), bestType);
		}
		return filteredTypes;
	}

	/**
	 * Merges each stored POI's property into the existing mergedProperty without clearing it
	 * first; the index lookup result goes to buildProperty unchecked.
	 */
	public final void refreshStatistics()
	{
		if ((this.statistics != null) && (!this.statistics.isEmpty()))
		{
			for (Map.Entry<String, BaseAttributeStatistics> s : this.statistics.entrySet())
			{
				PoiCategory poiCategory = (PoiCategory) this.attributeIndex.lookup(s.getKey(), this.attributeName);
				this.mergedProperty = mergeProperties(this.mergedProperty, buildProperty(s.getKey(), poiCategory));
			}
		}
	}

	/**
	 * Returns null when the attribute has no provider name, so the caller must check before
	 * adding.
	 */
	private static PropertyProvider createProvider(ConfigAttribute attribute)
	{
		PropertyProvider ret = null;
		if (!TextUtils.isEmpty(attribute.providerName)) {
			ret = new PropertyProvider(new ArrayList(), attribute.providerName, attribute.confidence);
		}
		return ret;
	}

	/**
	 * aggregateProperty checks record.value before calling, so the null branch is not reached from
	 * there.
	 */
	private static PropertyProvider createProviderFromRecord(ServiceConfig record)
	{
		PropertyProvider ret = null;
		if (!TextUtils.isEmpty(record.value)) {
			ret = new PropertyProvider(new ArrayList(), record.value, record.weight);
		}
		return ret;
	}

	/**
	 * The subtype's provider list is empty when the attribute has no provider name.
	 */
	private static PropertyType createType(ConfigAttribute attribute)
	{
		ArrayList<PropertyProvider> providers = new ArrayList();
		PropertyProvider provider = createProvider(attribute);
		if (provider != null) {
			providers.add(provider);
		}
		return new PropertyType(providers, null, attribute.name, attribute.confidence);
	}

	/**
	 * aggregateProperty never returns null, so the database property is built here at most once
	 * and is replaced only by loadProperty; the statistics property is rebuilt whenever it is
	 * null.
	 */
	public UserProperty getProperty()
	{
		if (this.cachedProperty == null) {
			this.cachedProperty = aggregateProperty();
		}
		if (this.mergedProperty == null) {
			refreshStatistics();
		}
		return mergeProperties(this.cachedProperty, this.mergedProperty);
	}
}
