package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * drawable/string/strings. 
 * ex:
 * 	<string name="string_test">test</string>
 * 	String readStr = new ResLoadMgr(activity).loadStr("string_test");
 * @ The class that loads resources by name.
 */
public class ResLoadMgr {
	/**
	 * Type codes are arbitrary; getDefType maps each one to the resource folder used for the
	 * lookup.
	 */
	public static final int RESTYPE_UNKNOWN	= 0;							/**unkown */
	public static final int RESTYPE_IMAGE	= 100;							/**drawable */
	public static final int RESTYPE_STRING	= 110;							/**string */
	public static final int RESTYPE_VALUE	= 130;							/**str->int */
	
	public static final String DEFTYPE_UNKOWN	= "";						/**unkown */
	public static final String DEFTYPE_IMAGE	= "drawable";				/**drawable */
	public static final String DEFTYPE_STRING	= "string";					/**string */
	
	private Activity mActivity = null;										/**activity */
	public Activity getActivity()	{return mActivity;}
	
    /**
     * constructor.
     * @param activity parents activity
     */
	public ResLoadMgr(Activity activity) {
		mActivity = activity;
	}
	/**
	 * Resource function return the name of the type.
	 * @param restype  RESTYPE_** 
	 * @return DEFTYPE_** 
	 */
	public static String getDefType(int restype) {
        // Stays null for RESTYPE_UNKNOWN and any unlisted code, and ResData.load then fails
        // without a lookup.
        String ret		= null;
        switch (restype) {
        case RESTYPE_IMAGE:		ret	= DEFTYPE_IMAGE;		break;
        case RESTYPE_STRING:	ret	= DEFTYPE_STRING;		break;
        // Int values are stored as string resources and parsed in ResData.load.
        case RESTYPE_VALUE:		ret	= DEFTYPE_STRING;		break;
        default:
        	break;
        }
        return ret;
	}
	
	/**
	 * Load loads the resource data.
	 * @param packageName package name
	 * @param idName define name 
	 * @param resType RESTYPE_**
	 * @return load ok -> non null  failed -> null
	 */

	public ResData load(String packageName, String idName, int resType) {
		ResData resData = new ResData(resType, idName);
		return (resData.load(packageName) ? resData : null);
	}
	/**
	 * Loads a string resource.
	 * @param idName define name 
	 * @return load ok -> non null  failed -> null
	 */
	public String loadStr(String idName) {
		String ret	= null;
		if (getActivity() != null) {
			ResData resData = load(getActivity().getPackageName(), idName, ResLoadMgr.RESTYPE_STRING);
			if (resData != null) {
				ret = resData.mString;
			}
		}
		return ret;
	}
	/**
	 * Reads a string resource as an int value.
	 * @param idName define name 
	 * @return the value, or 0 on failure. 
	 */
	public int loadInt(String idName) {
		// A stored "0" and a failed load both give 0.
		int ret	= 0;
		if (getActivity() != null) {
			ResData resData = load(getActivity().getPackageName(), idName, ResLoadMgr.RESTYPE_VALUE);
			if (resData != null) {
				ret = resData.mValue;
			}
		}
		return ret;
	}
	
	public class ResData {
		public int mType 		= 0;			/**RESTYPE_** */
		public String mIdName	= null;			/**define name */
		
		public String mString	= null;			/**string data */
		public android.graphics.Bitmap mBitmap	= null;	/**image data */
		public int mValue	= 0;				/**only int data */
		
		public ResData() {
		}
		
		public ResData(int type, String idName) {
			setType(type);
			setIdName(idName);
		}
		
		public void setType(int type) {
			mType	= type;
		}
		
		public void setIdName(String idName) {
			mIdName	= ((idName == null) ? null : new String(idName));
		}
		public void setString(String s) {
			mString	= ((s == null) ? null : new String(s));
		}
		public void setValue(int value) {
			mValue = value;
		}
		
		/**
		 * Loads the resource data.
		 * @param packageName
		 * @return load ok -> true failed -> false 
		 */
		public boolean load(String packageName) {
			boolean ret = false;
			// Any bitmap from an earlier load is recycled first, even if this load then fails.
			unload();
			
			if ( ( getActivity() != null) && (packageName != null) &&
				 (mIdName != null) && (mIdName.length() > 0) ) {
				
				int resid					= 0;
				Resources res 				= null;
				String deftype 				= getDefType(mType);
				
				if (deftype != null) {
					try {
						// The id is looked up in the named package's resources, which need not be
						// this activity's own package.
						Context context = getActivity().createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
						res 			= context.getResources();
						resid 			= res.getIdentifier(mIdName, deftype, packageName);
					} catch(Exception e) {
						ToolDbg.logout("Exception! getIdentifier " + e);
					}
					
					// getIdentifier gives 0 when no resource matches, and resid also stays 0 if
					// the lookup threw.
					if (resid != 0) {
						String tmpStr = null;
						switch(mType) { 
						case RESTYPE_IMAGE:
							try {
								mBitmap = BitmapFactory.decodeResource(res, resid);
								ret = (mBitmap != null);
							} catch(Exception e) {
								ToolDbg.logout("Exception! decodeResource  " + e);
							}
							break;
						case RESTYPE_STRING:
						case RESTYPE_VALUE:					
							try {
								tmpStr = res.getString(resid);
							} catch (Exception e) {
								ToolDbg.logout("Exception! getString  " + e);
							}
							
							if (tmpStr != null) {
								switch(mType) { 
								case RESTYPE_STRING:	mString = tmpStr;	ret = true;	break;
								case RESTYPE_VALUE:
									try {
										// Integer.decode also reads hex and octal, e.g. "0x10" ->
										// 16 and "010" -> 8. Non-numeric or out-of-range text
										// returns false and leaves mValue as it was.
										mValue = Integer.decode(tmpStr);
										ret = true;
									} catch (Exception e) {
										ToolDbg.logout("Exception RESTYPE_VALUE " + e);
									}
									break;
								default:
									break;
								}
							}
							break;
						}
					}
				}
			}
			
			// RESTYPE_UNKNOWN fails silently.
			if ( (ret == false) && (mType != RESTYPE_UNKNOWN) ) {
				ToolDbg.logout("error load");
				ToolDbg.logout("\t- mType=" + mType);
				ToolDbg.logout("\t- mPakageName=" + packageName);
				ToolDbg.logout("\t- mIdName=" + mIdName);
			}
			return ret;
		}
		
		public boolean unload() {
			boolean ret = true;
			if (mBitmap != null) {
				try {
					mBitmap.recycle();
				} catch (Exception e) {
				}
				mBitmap = null;
			}
			return ret;
		}
		/**
		 * It is defined in the resource name, it returns the parameters passed
		 * @param param pattern
		 * @param errorvalue error return value
		 */
		public int getParam(int param, int errorvalue) {
			int ret = errorvalue;
			if (mIdName != null) {
	        	String paramstr = String.format("_param%d", param);
	        	
	        	int n1 = mIdName.indexOf(paramstr);
	        	if (n1 >= 0) {
	        		int n2 = mIdName.indexOf("_", n1 + 1);
	        		// n2 is -1 when no "_" follows, so a value at the end of the name gives
	        		// errorvalue.
	        		if (n2 >= n1) {
	        			String valstr = mIdName.substring(n1 + paramstr.length(), n2);
	        			if ( (valstr != null) && (valstr.length() > 0) ) {
	        				try {
	  	    				   ret = Integer.parseInt(valstr);
	    					} catch (Exception e) {
	    						ToolDbg.logout("Exception! " + e);
	    					}
	        			}
	        		}
	        	}
			}
			return ret;
		}
		
	}
}
