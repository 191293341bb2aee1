/*
 * Builds an MD5 request signature from a parameter map. getSign stringifies scalar values and
 * flattens nested arrays and objects into single-level keys through transMultilevelToSingleLevel.
 * paraFilter then drops empty values and signature-related keys, and createLinkString joins the
 * rest as sorted key=value pairs with &. The MD5 of the salt is appended and the final digest is
 * taken over the whole string, which is also stored in the static prestrCheak, so each call
 * overwrites the previous one.
 */
package haxe.root;

public class V3Sign
{
	public static  java.lang.String  getSign(haxe.ds.StringMap<java.lang.Object> para, java.lang.String encrySalanAdd)
	{
		// A null salt falls back to a default, so a caller that passes none still gets a
		// signature.
		if (encrySalanAdd == null)
		{
			java.lang.String defaultSalt = "YOUR_SIGN_SALT";
			encrySalanAdd = defaultSalt;
		}
		// Works on a copy, so the stringifying and flattening below leave the caller's map
		// unchanged; null values stay in the copy until paraFilter drops them.
		haxe.ds.StringMap<java.lang.Object> para_filter = ( (haxe.ds.StringMap<java.lang.Object>) (para.copy()) );
		{
			haxe.ds._StringMap.StringMapKeyIterator<java.lang.Object> iterator = new haxe.ds._StringMap.StringMapKeyIterator<java.lang.Object>(para_filter);
			while (haxe.lang.Runtime.toBool(haxe.lang.Runtime.callField(iterator, "hasNext", null)))
			{
				java.lang.String k = haxe.lang.Runtime.toString(haxe.lang.Runtime.callField(iterator, "next", null));
				java.lang.Object v = para_filter.get(k);
				if (v == null)
				{
					continue;
				}
				if (( ( ( Std.isOfType(v, java.lang.String.class) || Std.isOfType(v, int.class) )  || Std.isOfType(v, double.class) )  || Std.isOfType(v, boolean.class) ))
				{
					para_filter.set(k, Std.string(v));
				}
				 else 
				{
					// A nested value's own key is removed and replaced by prefixed keys, so key
					// user holding {id:5} becomes user.id=5.
					para_filter.remove(k);
					haxe.root.V3Sign.transMultilevelToSingleLevel(para_filter, v, k);
				}
				
			}
			
		}
		
		java.lang.String preStr = haxe.root.V3Sign.createLinkString(haxe.root.V3Sign.paraFilter(para_filter), true, false);
		// Worked example: {b:2, a:"x", signMethod:"md5"} loses signMethod in paraFilter and joins
		// as a=x&b=2 if the comparator orders a before b. Then & and the salt's MD5 are appended,
		// and the returned value is the MD5 of that whole string.
		preStr += ( QSTRING_SPLIT + haxe.crypto.Md5.encode(encrySalanAdd) );
		// 日志中不输出盐值摘要部分
		rentebex.utils.ZLog.log(( "签名v3串：" + preStr.substring(0, preStr.lastIndexOf(QSTRING_SPLIT)) ));
		prestrCheak = preStr;
		return haxe.crypto.Md5.encode(preStr);
	}
	
	
	/**
	* 除去数组中的空值和签名参数
	*/
	public static  haxe.ds.StringMap<java.lang.String>  paraFilter(haxe.ds.StringMap<java.lang.Object> sArray)
	{
		haxe.ds.StringMap<java.lang.String> result = new haxe.ds.StringMap<java.lang.String>();
		if (sArray == null)
		{
			return result;
		}
		{
			haxe.ds._StringMap.StringMapKeyIterator<java.lang.Object> iterator = new haxe.ds._StringMap.StringMapKeyIterator<java.lang.Object>(sArray);
			while (haxe.lang.Runtime.toBool(haxe.lang.Runtime.callField(iterator, "hasNext", null)))
			{
				java.lang.String k = haxe.lang.Runtime.toString(haxe.lang.Runtime.callField(iterator, "next", null));
				java.lang.String value = ( (sArray.exists(k) && ( ( sArray.get(k) != null ) )) ? (Std.string(sArray.get(k))) : null );
				if (value != null)
				{
					value = Std.string(sArray.get(k));
					// A key is kept only when its string form is non-empty and the key contains
					// neither signature nor signMethod anywhere, case-sensitively, so a key such
					// as signatureType is dropped too; a null map yields an empty result.
					if ((( Std.isOfType(value, java.lang.String.class) && ( ( value != null && ! haxe.lang.Runtime.valEq(value, "") ) )) && -1 == haxe.lang.StringExt.indexOf(k, SIGNATURE, null)) && -1 == haxe.lang.StringExt.indexOf(k, SIGN_METHOD, null))
					{
						result.set(k, value);
					}
				}
				
			}
			
		}
		
		return result;
	}
	
	
	// 将多层结构展开为单层键值，数组元素的键为 key+下标，对象属性的键为 key.属性名
	public static  void  transMultilevelToSingleLevel(haxe.ds.StringMap<java.lang.Object> result, java.lang.Object value, java.lang.String key)
	{
		if (Std.isOfType(value, haxe.root.Array.class))
		{
			haxe.root.Array<java.lang.Object> temp = ( (haxe.root.Array<java.lang.Object>) (value) );
			// An empty array adds no keys, so it leaves no trace in the signed string.
			if ((( temp.length == 0 )))
			{
				return;
			}
			{
				int index = 0;
				while ((index < temp.length))
				{
					java.lang.Object el = temp.__get(index);
					// The index is appended with no separator, so key ids holding [7,8] gives ids0
					// and ids1. Elements are stored unconverted, so a nested array or object here
					// is not flattened further and paraFilter later stringifies it whole.
					result.set(( key + index ), el);
					index++;
				}
				
			}
			
			return;
		}
		 else 
		{
			haxe.root.Array<java.lang.String> attrs = Reflect.fields(value);
			{
				int index = 0;
				while ((index < attrs.length))
				{
					java.lang.String attr = attrs.__get(index);
					index++;
					java.lang.Object o = Reflect.getProperty(value, attr);
					java.lang.String nextKey = null;
					// A null key lets a top-level object's attributes keep their bare names.
					if ((( key == null )))
					{
						nextKey = attr;
					}
					 else 
					{
						nextKey = ( ( ( key + "." ) + attr ) );
					}
					
					if (( ( ( Std.isOfType(o, java.lang.String.class) || Std.isOfType(o, int.class) )  || Std.isOfType(o, double.class) )  || Std.isOfType(o, boolean.class) ))
					{
						result.set(nextKey, Std.string(o));
					}
					 else 
					{
						// Non-scalar attributes recurse with the dotted key, so {addr:{city:"x"}}
						// under user ends as user.addr.city=x.
						haxe.root.V3Sign.transMultilevelToSingleLevel(result, o, nextKey);
					}
					
				}
				
			}
			
		}
		
	}
	
	
	/**
	* 每个键值对为 key=value，键值对之间以 &amp; 连接
	*/
	public static  java.lang.String  createLinkString(haxe.ds.StringMap<java.lang.String> Params, boolean sort, boolean encode)
	{
		haxe.root.Array<java.lang.String> keys = new haxe.root.Array<java.lang.String>();
		{
			haxe.ds._StringMap.StringMapKeyIterator<java.lang.String> iterator = new haxe.ds._StringMap.StringMapKeyIterator<java.lang.String>(Params);
			while (haxe.lang.Runtime.toBool(haxe.lang.Runtime.callField(iterator, "hasNext", null)))
			{
				java.lang.String key = haxe.lang.Runtime.toString(haxe.lang.Runtime.callField(iterator, "next", null));
				keys.push(key);
			}
			
		}
		
		if (sort)
		{
			V3Sign_createLinkString_149__Fun fun;
			// The comparator instance is cached in a static field and reused by later calls.
			if (V3Sign_createLinkString_149__Fun.__hx_current != null)
			{
				fun = V3Sign_createLinkString_149__Fun.__hx_current;
			}
			else
			{
				fun = new V3Sign_createLinkString_149__Fun();
				V3Sign_createLinkString_149__Fun.__hx_current = fun;
			}
			keys.sort(fun);
		}
		java.lang.String prestr = "";
		{
			int index = 0;
			int length = keys.length;
			while ((index < length))
			{
				int i = index++;
				java.lang.String key = keys.__get(i);
				java.lang.String value = haxe.lang.Runtime.toString(Params.get(key));
				if (value != null)
				{
					prestr = ( ( ( ( ( prestr + key ) + QSTRING_EQUAL ) + value ) ) );
					// The separator follows every written entry except the one at the last index,
					// so {a:1,b:2} joins as a=1&b=2, and an empty map gives an empty string.
					if ((i != keys.length - 1))
					{
						prestr += QSTRING_SPLIT;
					}
					
				}
				
			}
			
		}
		
		return prestr;
	}
	
	
	public static  java.lang.String ACCESS_TOKEN = "accessToken";
	public static  java.lang.String QSTRING_EQUAL = "=";
	public static  java.lang.String QSTRING_SPLIT = "&";
	public static  java.lang.String SIGNATURE = "signature";
	public static  java.lang.String SIGN_METHOD = "signMethod";
	
	
	// 最近一次生成的验签串
	public static  java.lang.String prestrCheak;
	
	
}
