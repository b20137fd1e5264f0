/*
 * Holds string constants in the nested Type class; Map is the only value wrapped in commas, unlike
 * the plain words beside it.
 */
package ralmetix.Questionnaires;

public class QuestionnaireTags {

	public class Type		
		{
			public static final String AddressNum ="AddressNum";
			public static final String Address ="Address";
			public static final String Zip = "Zip";
			public static final String Map =",Map,";
			public static final String Lat ="Lat";
			public static final String Lng ="Lng";
			public static final String ReplaceEquipement ="ReplaceEquipment";
			public static final String Unlisted ="Unlisted";
		}
	 
}
