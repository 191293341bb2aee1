/*
 * Accumulates text in the StringBuilder held in the public field b, and exposes b, add, addChar
 * and toString to the runtime's by-name access through the __hx_ overrides. The no-argument
 * constructor creates the builder. The EmptyObject constructor leaves b null until
 * __hx_ctor__StringBuf or __hx_setField assigns it.
 */
package haxe.root;

public class StringBuf extends haxe.lang.HxObject
{
	/**
	 * Leaves b null, so add, addChar and toString throw NullPointerException until b is assigned.
	 */
	public StringBuf(haxe.lang.EmptyObject empty)
	{
	}
	
	
	public StringBuf()
	{
		haxe.root.StringBuf.__hx_ctor__StringBuf(this);
	}
	
	
	protected static void __hx_ctor__StringBuf(haxe.root.StringBuf buf)
	{
		buf.b = new java.lang.StringBuilder();
	}
	
	
	public  java.lang.StringBuilder b;
	public <T> void  add(T x)
	{
		// Values the runtime reports as integers are converted by Runtime.toInt and appended as an
		// Integer, instead of through their own toString.
		if (haxe.lang.Runtime.isInt(x))
		{
			java.lang.Integer value = haxe.lang.Runtime.toInt(x);
			b.append(value);
		}
		else 
		{
			b.append(x);
		}
	}
	
	
	public  void  addChar(int x)
	{
		// A supplementary code point becomes a surrogate pair, so 0x1F600 adds two chars; an
		// invalid code point makes StringBuilder throw IllegalArgumentException.
		b.appendCodePoint(x);
	}
	
	
	@Override public  java.lang.String  toString()
	{
		return b.toString();
	}
	
	
	@Override public  java.lang.Object  __hx_setField(java.lang.String field, java.lang.Object value, boolean handleProperties)
	{
		if (field != null)
		{
			// The switch on hashCode only narrows the candidates and equals decides, so a
			// colliding or unknown name falls through to the superclass.
			switch (field.hashCode())
			{
				case 98:
				{
					if (field.equals("b"))
					{
						this.b = ( (java.lang.StringBuilder) (value) );
						return value;
					}
					break;
				}
				
				
				default:
				{
					break;
				}
				
			}
		}
		
		return super.__hx_setField(field, value, handleProperties);
	}
	
	
	@Override public  java.lang.Object  __hx_getField(java.lang.String field, boolean throwErrors, boolean isCheck, boolean handleProperties)
	{
		if (field != null)
		{
			switch (field.hashCode())
			{
				case 96417:
				{
					if (field.equals("add"))
					{
						return (new haxe.lang.Closure(this, "add"));
					}
					break;
				}
				
				
				case 98:
				{
					if (field.equals("b"))
					{
						return this.b;
					}
					break;
				}
				
				
				case -1776922004:
				{
					if (field.equals("toString"))
					{
						return (new haxe.lang.Closure(this, "toString"));
					}
					break;
				}
				
				
				case -1149089897:
				{
					if (field.equals("addChar"))
					{
						return (new haxe.lang.Closure(this, "addChar"));
					}
					break;
				}
				
				
				default:
				{
					break;
				}
				
			}
		}
		
		return super.__hx_getField(field, throwErrors, isCheck, handleProperties);
	}
	
	
	@Override public  java.lang.Object  __hx_invokeField(java.lang.String field, java.lang.Object[] dynargs)
	{
		if (field != null)
		{
			switch (field.hashCode())
			{
				case 96417:
				{
					if (field.equals("add"))
					{
						// Only dynargs[0] is read, so the array needs at least one element.
						this.add(dynargs[0]);
						return null;
					}
					break;
				}
				
				
				case -1776922004:
				{
					if (field.equals("toString"))
					{
						return this.toString();
					}
					break;
				}
				
				
				case -1149089897:
				{
					if (field.equals("addChar"))
					{
						this.addChar(((int) (haxe.lang.Runtime.toInt(dynargs[0])) ));
						return null;
					}
					break;
				}
				
				
				default:
				{
					break;
				}
				
			}
		}
		
		return super.__hx_invokeField(field, dynargs);
	}
	
	
	@Override public  void  __hx_getFields(haxe.root.Array<java.lang.String> baseArr)
	{
		// Lists only the data field b; the methods are reachable through __hx_getField but are not
		// reported here.
		baseArr.push("b");
		super.__hx_getFields(baseArr);
	}
	
	
}
