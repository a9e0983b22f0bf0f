/*
 * Holds one row of the currency setting list: a drawable id, a display name and an id, all fixed
 * at construction, plus a checked flag that the setting screen toggles in place.
 */
package elnenia.com.fxmobile.rate;

class CurrencyList
{
	private final int countryImage;

	private final String countryName;

	private final String countryId;
    
    boolean checked;

	public CurrencyList(int countryImage, String countryName, String countryId, boolean checked)
	{
		this.countryImage = countryImage;
		this.countryName = countryName;
		this.countryId = countryId;
		this.checked = checked;
	}

	public int getCountryImage()
	{
		return countryImage;
	}

	public String getCountryName()
	{
		return countryName;
	}
	
	public String getCountryId()
    {
        return countryId;
    }

}
