package com.cybenor.blocks.xhclient.parsing;

import com.cybenor.blocks.logging.LoggingSupport;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * This class represents a XML element.
 * A element actually acts as a node for the XML. It can hold attributes, a inner text, and
 * child elements. If a element has child nodes, those nodes can only have other children, so
 * a element cannot hold child nodes and a inner text at the same time.
 * Because one element can have several element nodes (children) with the same name, each element node
 * in the element children list has a index. That will help find those children or move around them. For
 * example, element 'cars' could have 3 element children 'car':
 * <car>
 *   <wheels>4</wheels>
 *   <engine>diesel</engine>
 * </car>
 * <car>
 *   <wheels>4</wheels>
 *   <engine>diesel</engine>
 * </car>
 * <car>
 *   <wheels>2</wheels>
 *   <engine/>
 * </car>
 *
 */
public class Element {


	
    private String name;
    
    /**
     * Keyed by qualified name (see getQualifiedName). Null until the first attribute.
     */
    private Hashtable attributes;
    
    /**
     * Maps each child's qualified name to a Vector of those children in add order. Created
     * together with parsingOrder.
     */
    private Hashtable parsedElements;
    
    /**
     * Distinct child qualified names in first-seen order. Whether it is non-null, not its size,
     * makes generateXML write this element as a container.
     */
    private Vector parsingOrder;
    
    private InnerText elementText;
    
    /**
     * Set by addElement, and null on a root. Alias resolution for output and queries climbs this
     * chain.
     */
    private Element parentElement;
    
    private String namespace;
    
    private String qualifiedName;
    
    /**
     * Namespace-to-alias table, kept as the inverse of aliasToNamespace. Both are null until the
     * first registration.
     */
    private Hashtable namespaceToAlias;
    private Hashtable aliasToNamespace;
    
    private LoggingSupport logger;
    
    private static final String TAG = "Element";
    
    
    /**
     * Build a new element specifying just its name
     * @param name - The element name (without namespace)
     */
    public Element (String name) {
        this (null, name);
    }

    /**
     * Build a new element specifying its namespace and name
     * @param namespace - The element namespace
     * @param name - The element name (without namespace)
     */
    public Element (String namespace, String name) {
        this (null, namespace, name);
    }

    /**
     * Build a new element specifying its namespace and name, additionally
     * a namespace alias.
     * The namespace alias is a shortcut used for the namespace. It is very important
     * to build a element specifying a namespace alias when it will be used to generate
     * a XML string.
     * @param namespaceAlias - The element namespace alias
     * @param namespace - The element namespace
     * @param name - The element name (without namespace)
     */    
    public Element (String namespaceAlias, String namespace, String name) {
        // The alias given here is registered on this element, so its start tag always declares
        // xmlns:alias, even when a parent already declares it.
        this (namespaceAlias, namespace, name, null);
    }

    /**
     * Build a new element specifying its name and additionally some children elements.
     * @param name - The element name (without namespace)
     * @param children - Children elements as an array of Element
     */
    public Element (String name, Element... children) {
        this (null, name, children);
    }
    
    /**
     * Build a new element specifying its namespace, name and additionally some children elements.
     * @param namespace - The element namespace
     * @param name - The element name (without namespace)
     * @param children - Children elements as an array of Element
     */    
    public Element (String namespace, String name, Element [] children) {
        this (null, namespace, name, children);
    }

    /**
     * Build a new element specifying its namespace, its namespace alias, name and additionally
     * some children elements.
     * The namespace alias is a shortcut used for the namespace. It is very important
     * to build a element specifying a namespace alias when it will be used to generate
     * a XML string.
     * @param namespaceAlias - The element namespace alias
     * @param namespace - The element namespace
     * @param name - The element name (without namespace)
     * @param children - Children elements as an array of Element
     */    
    public Element (String namespaceAlias, String namespace, String name, Element [] children) {
        // namespaceAlias is declared String, so this call picks the constructor taking one alias,
        // not the one taking an alias table.
        this (namespaceAlias, namespace, name, null, children);
    }
        
    
    private Element (String namespaceAlias, String namespace, String name, Attributes attributes, Element [] children) {
        // qualifiedName is computed once here and never updated. It is the key a parent stores
        // this element under, so namespace and name must not change afterwards.
        this.namespace = namespace;
        this.name = name;
        this.qualifiedName = getQualifiedName(namespace, name);
        registerNamespaceAlias(namespaceAlias, namespace);
        populateAttributes(attributes);
        populateChildren(children);
    }

    private Element (Hashtable namespaceAliases, String namespace, String name, Attributes attributes, Element [] children) {
        this.namespace = namespace;
        this.name = name;
        this.qualifiedName = getQualifiedName(namespace, name);
        populateNamespaceAliasMap(namespaceAliases);
        populateAttributes(attributes);
        populateChildren(children);
    }
    
    /**
     * Sets the logger to report error messages 
     * @param logger - The logger to set
     */
    public void setLogger (LoggingSupport logger) {
    	// The logger applies to this element and its attributes and inner text only. addElement
    	// does not pass it to children.
    	this.logger = logger;
    }

    /**
     * Register a namespace alias to use in toString and generateXML operations
     * @param namespaceAlias - The namespace alias
     * @param namespace - The namespace
     */
    public Element registerNamespaceAlias (String namespaceAlias, String namespace) {
    	// Both arguments must be non-null, or the call does nothing. The two tables are kept as
    	// inverses. Mapping a namespace to a new alias replaces the alias in namespaceToAlias but
    	// leaves the old alias still resolving in aliasToNamespace. Every alias registered here is
    	// declared as xmlns on this element's start tag. Returns this for chaining.
    	if ((namespaceAlias != null) && (namespace != null)) {
        	if (namespaceToAlias == null) {
        		namespaceToAlias = new Hashtable();
        	}
        	if (aliasToNamespace == null) {
        		aliasToNamespace = new Hashtable();
        	}
        	namespaceToAlias.put(namespace, namespaceAlias);
        	aliasToNamespace.put(namespaceAlias, namespace);
    	}
    	return this;
    }

    /**
     * Internal use only
     * Populates the namespace alias map to be used (the hashtable is given by other object).
     */
    private void populateNamespaceAliasMap (Hashtable namespaceAliases) {
        // The table is taken by reference, not copied. Aliases later registered on this element
        // therefore go into the caller's table as well. aliasToNamespace is rebuilt as its
        // inverse, and entries whose alias is not a String are left out. When this is called from
        // the constructor, aliasToNamespace is still null, so the clear branch does not run there.
        this.namespaceToAlias = namespaceAliases;
        if (this.namespaceToAlias != null) {
        	if (this.aliasToNamespace == null) {
        		aliasToNamespace = new Hashtable();
        	} else {
        		aliasToNamespace.clear();
        	}
            Enumeration e = namespaceToAlias.keys();
            while (e.hasMoreElements()) {
                 String namespace = (String) e.nextElement();
                 if (namespace != null) {
                     Object o = this.namespaceToAlias.get(namespace);
                     if (o instanceof String) {
                         String alias = (String) o;
                         this.aliasToNamespace.put(alias, namespace);
                     }
                 }
            }
        } else {
        	this.aliasToNamespace = null;
        }
    }


    /**
     * Internal use only
     * Populates the attributes hashtable
     */
    private void populateAttributes (Attributes attributes) {
        // Attributes are keyed by qualified name, so two attributes with the same namespace and
        // local name leave only the later one. Attributes with a null value or a null qualified
        // name are skipped. When SAX reports no attributes, nothing is created and attributes
        // stays null.
        if (attributes != null) {
            int size = attributes.getLength();
            if (size > 0) {
                this.attributes = new Hashtable();
                for (int i=0; i<size; i++) {
                	String attrNamespace = attributes.getURI(i);
                	String attrName = attributes.getLocalName(i);
                	String attrValue = attributes.getValue(i);
                	String attrQualifiedName = getQualifiedName(attrNamespace, attrName);
                	if ((attrQualifiedName != null) && (attrValue != null)) {
	                    AttributeValue value = new AttributeValue(attrNamespace, attrName, attrValue);
	                    this.attributes.put(attrQualifiedName, value);
                	}
                }
            }
        }
    }

    /**
     * Internal use only
     * Populates parsedElements hashtable
     */
    private void populateChildren (Element [] children) {
    	// A non-null array, even an empty one, creates the child tables, and that makes
    	// generateXML treat this element as a container. Null entries are dropped by addElement.
    	if (children != null) {
    		parsedElements = new Hashtable();
    		parsingOrder = new Vector();
    		int size = children.length;
    		for (int i = 0; i < size; i++) {
    			Element element = children[i];
    			addElement(element);
    		}
    	}
    }

    /**
     * Build a new element from an element description and additionally attributes.
     * This constructor is used when the element parsing needs to be done.
     * @param elementDescription - The description holding the namespace aliases, namespace and name
     * @param attributes - The attributes
     */        
    protected Element (ElementDescription elementDescription, Attributes attributes) {
        // A null description gives a null namespace, name and alias table, so the element has a
        // null qualified name. It can hold attributes and children, but it writes no tags of its
        // own and addElement never stores it.
        this ((elementDescription != null? elementDescription.getNamespaceAliases() : null),
        		(elementDescription != null? elementDescription.getNamespace() : null),
                (elementDescription != null? elementDescription.getName() : null),
                attributes, null);    
    }
    
    /**
     * Returns the element name. The element name does not include the namespace.
     * @return the element name
     */
    public String getName () {
        return this.name;
    }

    /**
     * Returns the element namespace
     * @return the element namespace
     */
    public String getNamespace () {
        return this.namespace;
    }

    /**
     * Returns the full name (or qualified name) of the element. The qualified name
     * includes the namespace when one is present.
     * @return the element full name
     */    
    public String getQualifiedName () {
        return this.qualifiedName;
    }

	private void logLine (String line) {
		// Without a logger, messages are dropped.
		if (this.logger != null) {
			logger.logLine(TAG, line);
		}
	}


	private void logThrowable (Throwable t) {
		if (this.logger != null) {
			logger.logThrowable(TAG, t);
		}
	}

    /**
     * Some encodings used in XML are not supported by default, so this method allows
     * the user to build their own parse for those formats.
     * The parsing functionality is grouped into a class which implements
     * DateParser.
     * @param parserId - The parser identifier, i.e. yyyyMMdd or yyyy-MM-dd'T'HH:mm:ss
     * @param parser - The parser to use
     */
    public static void registerDateParser (String parserId, DateParser parser) {
        // The registry is static, so a parser registered here applies to every element. An id
        // equal to one of the built-in format strings replaces that built-in for getDate,
        // getSimpleDate or getDateTime as well. Hashtable rejects a null id or a null parser with
        // NullPointerException.
        DATE_PARSERS.put(parserId, parser);
    }


    /**
     * Interface to implement by classes wishing to provide parsing functionality to unusual XML
     * encodings of dates
     */
    public interface DateParser {

        /**
         * Parse a date from a String
         * @param dateText - The date represented as a String
         * @return a Date representing the String date
         */
        public Date parse (String dateText);


        /**
         * Returns the date formatted as the parser represents a date in a String
         * @param date - The date used to format
         * @return a formatted String of the date
         */
        public String toString (Date date);
    }


    // Element public methods
    // --------------------------------------------------------------------------------------------------

    /**
     * Returns an AttributeValue representing the attribute
     * @param namespace - The namespace for the attribute
     * @param name - The name of the attribute
     */
    private AttributeValue getAttribute (String namespace, String name) {
        // Returns null both when the element has no attributes and when the name is absent.
        AttributeValue attribute = null;
        if (this.attributes != null) {
        	String qualifiedName = getQualifiedName(namespace, name);
            attribute = (AttributeValue) attributes.get(qualifiedName);
        }
        return attribute;
    }
    
    /**
     * Returns the AttributeValue to store the data of the attribute with the given name. 
     * The function ensures that the AttributeValue refers to a existing attribute, creating it
     * if necessary.
     * @param namespace - The namespace for the attribute
     * @param name - The name of the attribute
     */
    private AttributeValue ensureAttribute (String namespace, String name) {
    	// If not present, create it
        AttributeValue attribute = null;
    	// A new attribute starts with "" as its text, which each setter then replaces. The caller
    	// always gets an entry stored under the qualified name.
    	String qualifiedName = getQualifiedName(namespace, name);
        if (this.attributes == null) {
            this.attributes = new Hashtable();
        } else {
        	attribute = (AttributeValue) attributes.get(qualifiedName);
        }
        if (attribute == null) {
            attribute = new AttributeValue(namespace, name, "");
            this.attributes.put(qualifiedName, attribute);
        }
        return attribute;
    }

    /**
     * Returns the text content of a attribute of the element
     * @param name - The name of the attribute
     * @return a String representing the attribute value
     */
    public String getAttributeText (String name) {
        return getAttributeText(null, name);
    }

    /**
     * Returns the text content of a attribute of the element
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a String representing the attribute value
     */
    public String getAttributeText (String namespace, String name) {
        String text = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            text = attribute.getText();
        }
        return text;
    }


    /**
     * Sets the text value of a attribute of the element
     * @param name - The name of the attribute
     * @param text - The text to set as the attribute value
     */
    public Element setAttributeText (String name, String text) {
        return setAttributeText(null, name, text);
    }

    /**
     * Sets the text value of a attribute of the element
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param text - The text to set as the attribute value
     */
    public Element setAttributeText (String namespace, String name, String text) {
        ensureAttribute(namespace, name).setText(text);
        return this;
    }



    /**
     * Returns the Double content of a attribute of the element
     * @param name - The name of the attribute
     * @return a Double representing the attribute value
     */
    public Double getAttributeDouble (String name) {
        return getAttributeDouble(null, name);
    }

    /**
     * Returns the Double content of a attribute of the element
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Double representing the attribute value
     */
    public Double getAttributeDouble (String namespace, String name) {
        Double value = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            value = attribute.getDouble();
        }
        return value;
    }

    /**
     * Sets a attribute of the element with the Double value specified
     * @param value - The value of the attribute
     * @param decimals - The maximum number of decimals
     */
    public Element setAttributeDouble (String name, double value, int decimals) {
        return setAttributeDouble(null, name, value, decimals);
    }

    /**
     * Sets a attribute of the element with the Double value specified
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     * @param decimals - The maximum number of decimals
     */
    public Element setAttributeDouble (String namespace, String name, double value, int decimals) {
        ensureAttribute(namespace, name).setDouble(value, decimals);
        return this;
    }


    /**
     * Returns the double value of a attribute of the element. The XML attribute double
     * value is considered to be represented in latin format, that is, using comma as the decimal
     * separator and having dots as the group separators.
     * @param name - The name of the attribute
     * @return a Double representing the attribute value
     */
    public Double getAttributeDoubleLatin (String name) {
        return getAttributeDoubleLatin(null, name);
    }

    /**
     * Returns the double value of a attribute of the element. The XML attribute double
     * value is considered to be represented in latin format, that is, using comma as the decimal
     * separator and having dots as the group separators.
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Double representing the attribute value
     */
    public Double getAttributeDoubleLatin (String namespace, String name) {
        Double value = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            value = attribute.getDoubleLatin();
        }
        return value;
    }

    /**
     * Sets a attribute of the element with the Double specified value. The value will be stored
     * in latin format, that is, using comma as the decimal
     * separator and having dots as the group separators.
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     * @param decimals - The maximum number of decimals
     */
    public Element setAttributeDoubleLatin (String name, double value, int decimals) {
        return setAttributeDoubleLatin(null, name, value, decimals);
    }

    /**
     * Sets a attribute of the element with the Double specified value. The value will be stored
     * in latin format, that is, using comma as the decimal
     * separator and having dots as the group separators.
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     * @param decimals - The maximum number of decimals
     */
    public Element setAttributeDoubleLatin (String namespace, String name, double value, int decimals) {
        ensureAttribute(namespace, name).setDoubleLatin(value, decimals);
        return this;
    }



    /**
     * Returns the integer value of a attribute of the element
     * @param name - The name of the attribute
     * @return a Integer representing the attribute value
     */
    public Integer getAttributeInteger (String name) {
        return getAttributeInteger(null, name);
    }

    /**
     * Returns the integer value of a attribute of the element
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Integer representing the attribute value
     */
    public Integer getAttributeInteger (String namespace, String name) {
        Integer value = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            value = attribute.getInteger();
        }
        return value;
    }

    /**
     * Sets a attribute of the element with the Integer specified value
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     */
    public Element setAttributeInteger (String name, int value) {
        return setAttributeInteger(null, name, value);
    }

    /**
     * Sets a attribute of the element with the Integer specified value
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     */
    public Element setAttributeInteger (String namespace, String name, int value) {
        ensureAttribute(namespace, name).setInteger(value);
        return this;
    }

    /**
     * Returns the boolean value of a attribute of the element. The value
     * is considered to be true when the attribute text is:
     * - "true", "Y", "S" or "1"
     * If not will be considered as false
     * @param name - The name of the attribute
     * @return a Boolean representing the attribute value (null if not specified, false if a wrong value)
     */
    public Boolean getAttributeBoolean (String name) {
        return getAttributeBoolean(null, name);
    }

    /**
     * Returns the boolean value of a attribute of the element. The value
     * is considered to be true when the attribute text is:
     * - "true", "Y", "S" or "1"
     * If not will be considered as false
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Boolean representing the attribute value (null if not specified, false if a wrong value)
     */
    public Boolean getAttributeBoolean (String namespace, String name) {
        Boolean value = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            value = attribute.getBoolean();
        }
        return value;
    }

    /**
     * Sets a attribute of the element with the Boolean specified value
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     */
    public Element setAttributeBoolean (String name, boolean value) {
        return setAttributeBoolean(null, name, value);
    }

    /**
     * Sets a attribute of the element with the Boolean specified value
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param value - The value of the attribute
     */
    public Element setAttributeBoolean (String namespace, String name, boolean value) {
        ensureAttribute(namespace, name).setBoolean(value);
        return this;
    }


    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyy-MM-dd is used to
     * represent the date value
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeDate (String name) {
        return getAttributeDate(null, name);
    }

    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyy-MM-dd is used to
     * represent the date value
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeDate (String namespace, String name) {
        Date date = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            date = attribute.getDate();
        }
        return date;
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyy-MM-dd will
     * be used to represent the date value.
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeDate (String name, Date date) {
        return setAttributeDate(null, name, date);
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyy-MM-dd will
     * be used to represent the date value.
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeDate (String namespace, String name, Date date) {
        ensureAttribute(namespace, name).setDate(date);
        return this;
    }


    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyymmdd is used to
     * represent the date value (without delimiters)
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeSimpleDate (String name) {
        return getAttributeSimpleDate(null, name);
    }

    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyymmdd is used to
     * represent the date value (without delimiters)
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeSimpleDate (String namespace, String name) {
        Date date = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            date = attribute.getSimpleDate();
        }
        return date;
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyymmdd will
     * be used to represent the date value (without delimiters).
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeSimpleDate (String name, Date date) {
        return setAttributeSimpleDate(null, name, date);
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyymmdd will
     * be used to represent the date value (without delimiters).
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeSimpleDate (String namespace, String name, Date date) {
        ensureAttribute(namespace, name).setSimpleDate(date);
        return this;
    }


    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyy-MM-dd'T'HH:mm:ss
     * is used to represent the date value
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeDateTime (String name) {
        return getAttributeDateTime(null, name);
    }

    /**
     * Returns the date content of a attribute of the element, assuming a format of yyyy-MM-dd'T'HH:mm:ss
     * is used to represent the date value
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @return a Date representing the attribute value
     */
    public Date getAttributeDateTime (String namespace, String name) {
        Date date = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            date = attribute.getDateTime();
        }
        return date;
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyy-MM-dd'T'HH:mm:ss
     * will be used to represent the date value.
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeDateTime (String name, Date date) {
        return setAttributeDateTime(null, name, date);
    }

    /**
     * Sets a attribute of the element with the Date specified value, A format of yyyy-MM-dd'T'HH:mm:ss
     * will be used to represent the date value.
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     */
    public Element setAttributeDateTime (String namespace, String name, Date date) {
        ensureAttribute(namespace, name).setDateTime(date);
        return this;
    }


    /**
     * Returns the date content of a attribute of the element, using the date parser specified to
     * represent the date value (it must be previously registered)
     * @param name - The name of the attribute
     * @param dateParser - The name of the date parser to use
     * @return a Date representing the attribute value
     */
    public Date getAttributeDateUsingParser (String name, String dateParser) {
        return getAttributeDateUsingParser(null, name, dateParser);
    }

    /**
     * Returns the date content of a attribute of the element, using the date parser specified to
     * represent the date value (it must be previously registered)
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param dateParser - The name of the date parser to use
     * @return a Date representing the attribute value
     */
    public Date getAttributeDateUsingParser (String namespace, String name, String dateParser) {
        Date date = null;
        AttributeValue attribute = getAttribute(namespace, name);
        if (attribute != null) {
            date = attribute.getDateUsingParser(dateParser);
        }
        return date;
    }

    /**
     * Sets a attribute of the element with the Date specified value, using the date parser specified to
     * represent the date value. It must be previously registered
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     * @param dateParser - The name of the date parser to use
     */
    public Element setAttributeDateUsingParser (String name, Date date, String dateParser) {
        return setAttributeDateUsingParser(null, name, date, dateParser);
    }


    /**
     * Sets a attribute of the element with the Date specified value, using the date parser specified to
     * represent the date value. It must be previously registered
     * @param namespace - The namespace of the attribute
     * @param name - The name of the attribute
     * @param date - The value of the attribute
     * @param dateParser - The name of the date parser to use
     */
    public Element setAttributeDateUsingParser (String namespace, String name, Date date, String dateParser) {
        ensureAttribute(namespace, name).setDateUsingParser(date, dateParser);
        return this;
    }


    /**
     * Returns a child element given a path
     * @param path - The path expression
     * @return an Element which path matches the given expression
     */
    public Element queryElement (String path) {
        // Resolves a slash-separated path one segment at a time from this element. It always takes
        // the first child (index 0) with each name. A leading slash is dropped, so "/a/b" and
        // "a/b" are the same. A segment may carry an alias, as in "x:car". The alias is resolved
        // through this element's alias maps and then its ancestors' maps. An alias that resolves
        // to nothing is looked up as a child without a namespace. Any missing step gives null.
        // With x registered for "urn:v", "x:car/wheels" finds getElement("urn:v", "car", 0) and
        // then asks that child for "/wheels".
        Element result = null;
        if ((path != null) && (path.length() > 0)) {
            String query;
            char c = path.charAt(0); 
            if (c == '/') {
                query = path.substring(1);
            } else {
                query = path;
            }

            String elementName;
            String pathLeft;
            // The search starts at index 1, so the first character of the segment is never taken
            // as a separator. pathLeft keeps its leading slash, which the recursive call strips.
            int slashIndex = query.indexOf('/', 1);
            if (slashIndex > 0) {
               elementName = query.substring(0, slashIndex);
               pathLeft = query.substring(slashIndex);
            } else {
                elementName = query.substring(0);
                pathLeft = null;
            }
            String ns;
            String shortName;
            int colonIndex = elementName.indexOf(':'); 
            if (colonIndex > 0) {
            	// elementName is a prefix of query, so colonIndex and slashIndex point to the same
            	// places in both strings.
            	String alias = query.substring(0, colonIndex);
            	// Each step resolves aliases from its own position in the tree, so an alias
            	// registered on a deeper element only applies to segments below it.
            	ns = resolveNamespace(alias);
            	if (slashIndex > 0) {
            		shortName = query.substring(colonIndex + 1, slashIndex);
            	} else {
            		shortName = query.substring(colonIndex + 1);
            	}
            } else {
            	ns = null;
            	shortName = elementName;
            }
            Element element = getElement(ns, shortName, 0);
            if (pathLeft != null){
                if (element != null) {
                    result = element.queryElement(pathLeft);
                }
            } else {
                result = element;
            }
        }

        return result;
    }



    /**
     * Returns the first element node which matches the name specified
     * @param name - The element name (without namespace)
     * @return The element node if it is present, null otherwise
     */
    public Element getElement (String name) {
        return getElement(null, name, 0);
    }

    /**
     * Returns the element nodes with the element name specified
     * @param name - The element name (without namespace)
     * @return The amount of element nodes matching the element name
     */
    public int getElementCount (String name) {
        return getElementCount(null, name);
    }

    /**
     * Returns the element nodes with the element name specified
     * @param namespace - The namespace of the element
     * @param name - The element name (without namespace)
     * @return The amount of element nodes matching the element name
     */
    public int getElementCount (String namespace, String name) {
        // Returns 0 when there are no children or none with that qualified name.
        int size = 0;
        if (this.parsedElements != null) {
        	String qualifiedName = getQualifiedName(namespace, name);
	        Vector elements = (Vector) this.parsedElements.get(qualifiedName);
	        if (elements != null) {
	            size = elements.size();
	        } else {
	            size = 0;
	        }
        }
        return size;
    }

    /**
     * Returns the first element node which matches the name specified
     * @param namespace - The namespace of the element
     * @param name - The element name (without namespace)
     * @return The element node if it is present, null otherwise
     */
    public Element getElement (String namespace, String name) {
        return getElement(namespace, name, 0);
    }

    /**
     * Returns the index element node which matches the name specified
     * @param name - The element name (without namespace)
     * @param index - The index of the element node to retrieve
     * @return The element node if it is present for that index, null otherwise
     */
    public Element getElement (String name, int index) {
    	return getElement(null, name, index);
    }

    /**
     * Returns the index element node which matches the name specified
     * @param namespace - The namespace of the element
     * @param name - The element name (without namespace)
     * @param index - The index of the element node to retrieve
     * @return The element node if it is present for that index, null otherwise
     */
    public Element getElement (String namespace, String name, int index) {
        Element parsed = null;
        if (this.parsedElements != null) {
        	String qualifiedName = getQualifiedName(namespace, name);
            Vector elements = (Vector) this.parsedElements.get(qualifiedName);
            if (elements != null) {
                int size = elements.size();
                // An index out of range, including a negative one, gives null rather than an
                // exception.
                if ((index >= 0) && (index < size)) {
                    parsed = (Element) elements.elementAt(index);
                }
            }
        }
        return parsed;
    }

    /**
     * Returns the first parsed children element
     * @return The first parsed element node if it is present, null otherwise
     */
    public Element getFirstElement () {
        Element retVal = null;
        if (this.parsingOrder != null) {
            int size = this.parsingOrder.size();
            if (size > 0) {
	            // The first name in parsingOrder belongs to the first child ever added, and that
	            // child is index 0 of its Vector. The result is therefore the first child in add
	            // order. parsedElements is non-null whenever parsingOrder is, since both are
	            // created together.
	            String qualifiedChildName = (String) this.parsingOrder.elementAt(0);
	            Vector elements = (Vector) this.parsedElements.get(qualifiedChildName);
	            if (elements != null) {
	                int count = elements.size();
	                if (count > 0) {
	                    retVal = (Element) elements.elementAt(0);
	                }
	            }
            }
        }
        return retVal;
    }

    /**
     * Returns a element node inner text
     * @return a String representing the inner text of the element node, or null if the element has no text content 
     */
    public String getText () {
        return (this.elementText != null? this.elementText.getText() : null);
    }


    /**
     * Returns a child element text content
     * @param name - The child element name
     * @return a String representing the child element text content, or null if such a element node does not exist
     */
    public String getText (String name) {
        return getText(null, name, 0);
    }

    /**
     * Returns a child element text content
     * @param namespace - The namespace of the child element 
     * @param name - The child element name
     * @return a String representing the child element text content, or null if such a element node does not exist
     */
    public String getText (String namespace, String name) {
        return getText(namespace, name, 0);
    }

    /**
     * Returns a child element text content
     * @param name - The child element name
     * @param index - The index of the child element node to retrieve
     * @return a String representing the child element text content, or null if such a element node does not exist
     */
    public String getText (String name, int index) {
        return getText(null, name, index);
    }

    /**
     * Returns a child element text content
     * @param namespace - The namespace of the child element 
     * @param name - The child element name
     * @param index - The index of the child element node to retrieve
     * @return a String representing the child element text content, or null if such a element node does not exist
     */
    public String getText (String namespace, String name, int index) {
        String retVal = null;
        Element element = getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getText();
        }
        return retVal;
    }


    /**
     * Sets the text content of a element node.
     * @param text - The text content to set
     */
    public Element setText (String text) {
    	// Creates the InnerText on first use. On an element that has children, this text is kept
    	// but generateXML does not write it.
    	ensureElementText().setText(text);
        return this;
    }
    
    /**
     * Returns the InnerText to store the data of this element. 
     * The function ensures that the InnerText is created if necessary.
     */
    private InnerText ensureElementText () {
        if (this.elementText == null) {
            this.elementText = new InnerText();
        }
        return this.elementText;
    }


    /**
     * Sets the text content of a child element node.
     * @param name - The name (without namespace) of the element to process
     * @param text - The text content to set
     */
    public void setText (String name, String text) {
        setText(null, name, 0, text);
    }

    /**
     * Sets the text content of a child element node
     * @param name - The namespace and name of the element to process
     * @param text - The text content to set
     */
    public void setText (String namespace, String name, String text) {
        setText(namespace, name, 0, text);
    }

    /**
     * Sets the text content of a child element node
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param text - The text content to set
     */
    public void setText (String name, int index, String text) {
        setText(null, name, index, text);
    }

    /**
     * Sets the text content of a child element node
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param text - The text content to set
     */
    public void setText (String namespace, String name, int index, String text) {
        // If no child exists at that index, this is a no-op and no child is created. All the
        // indexed child setters below follow the same rule.
        Element child =  getElement(namespace, name, index);
        if (child != null) {
            child.setText(text);
        }
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Double value
     * (see getDouble(String)).
     * @return a Double representing the text content or null if the element text was empty or has wrong format 
     */
    public Double getDouble () {
        Double retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getDouble();
        }
        return retVal;
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Double value
     * @param name - The name (without namespace) of the element to process
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDouble (String name) {
        return getDouble(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Double value
     * (see getDouble(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDouble (String namespace, String name) {
        return getDouble(namespace, name, 0);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Double value
     * (see getDouble(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDouble (String name, int index) {
        return getDouble(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Double value
     * (see getDouble(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDouble (String namespace, String name, int index) {
        Double retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getDouble();
        }
        return retVal;
    }


    /**
     * Set the Double content of this element. The content is set with a maximum number of decimals indicated.
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDouble (double value, int decimals) {
        ensureElementText().setDouble(value, decimals);
    }

    /**
     * Set the Double content of a child element. The content is set with a maximum number of decimals indicated.
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDouble (String name, double value, int decimals) {
        setDouble(null, name, 0, value, decimals);
    }

    /**
     * Set the Double content of a child element. The content is set with a maximum number of decimals indicated.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDouble (String namespace, String name, double value, int decimals) {
        setDouble(namespace, name, 0, value, decimals);
    }

    /**
     * Set the Double content of a index child element. The content is set with a maximum number of decimals indicated.
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDouble (String name, int index, double value, int decimals) {
        setDouble(null, name, index, value, decimals);
    }

    /**
     * Set the Double content of a index child element. The content is set with a maximum number of decimals indicated.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDouble (String namespace, String name, int index, double value, int decimals) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setDouble(value, decimals);
        }
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Double value in latin format (see getDouble(String)).
     * @return a Double representing the text content or null if the element text was empty or has wrong format 
     */
    public Double getDoubleLatin () {
        Double retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getDoubleLatin();
        }
        return retVal;
    }


    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Double value in latin format (see getDouble(String)).
     * @param name - The name (without namespace) of the element to process
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDoubleLatin (String name) {
        return getDoubleLatin(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Double value in latin format (see getDouble(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDoubleLatin (String namespace, String name) {
        return getDoubleLatin(namespace, name, 0);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Double value in latin format (see getDouble(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDoubleLatin (String name, int index) {
        return getDoubleLatin(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Double value in latin format (see getDouble(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Double representing the child element text content or null if the child element
     *         does not exist or it does not represent a Double value
     */
    public Double getDoubleLatin (String namespace, String name, int index) {
        Double retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getDoubleLatin();
        }
        return retVal;
    }


    /**
     * Set the Double content of this element in a latin format. The content is set with a maximum number of decimals
     * indicated.
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDoubleLatin (double value, int decimals) {
        ensureElementText().setDoubleLatin(value, decimals);
    }

    /**
     * Set the Double content of a child element in a latin format. The content is set with a maximum number of decimals
     * indicated.
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDoubleLatin (String name, double value, int decimals) {
        setDoubleLatin(null, name, 0, value, decimals);
    }

    /**
     * Set the Double content of a child element in a latin format. The content is set with a maximum number of decimals
     * indicated.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDoubleLatin (String namespace, String name, double value, int decimals) {
        setDoubleLatin(namespace, name, 0, value, decimals);
    }

    /**
     * Set the Double content of a index child element in a latin format. The content is set with a maximum number of decimals
     * indicated.
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDoubleLatin (String name, int index, double value, int decimals) {
        setDoubleLatin(null, name, index, value, decimals);
    }

    /**
     * Set the Double content of a index child element in a latin format. The content is set with a maximum number of decimals
     * indicated.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param decimals - The maximum decimals to represent as String
     */
    public void setDoubleLatin (String namespace, String name, int index, double value, int decimals) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setDoubleLatin(value, decimals);
        }
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Integer value
     * (see getInteger(String)).
     * @return a Integer representing the text content or null if the element text was empty or has wrong format 
     */
    public Integer getInteger () {
        Integer retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getInteger();
        }
        return retVal;
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Integer value
     * @param name - The name (without namespace) of the element to process
     * @return a Integer representing the child element text content or null if the child element
     *         does not exist or it does not represent a Integer value
     */
    public Integer getInteger (String name) {
        return getInteger(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Integer value
     * (see getInteger(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Integer representing the child element text content or null if the child element
     *         does not exist or it does not represent a Integer value
     */
    public Integer getInteger (String namespace, String name) {
        return getInteger(namespace, name, 0);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Integer value
     * (see getInteger(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Integer representing the child element text content or null if the child element
     *         does not exist or it does not represent a Integer value
     */
    public Integer getInteger (String name, int index) {
        return getInteger(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Integer value
     * (see getInteger(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Integer representing the child element text content or null if the child element
     *         does not exist or it does not represent a Integer value
     */
    public Integer getInteger (String namespace, String name, int index) {
        Integer retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getInteger();
        }
        return retVal;
    }


    /**
     * Set the Integer content of this element
     * @param value - The value to set
     */
    public void setInteger (int value) {
        ensureElementText().setInteger(value);
    }


    /**
     * Set the Integer content of a child element
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setInteger (String name, int value) {
        setInteger(null, name, 0, value);
    }

    /**
     * Set the Integer content of a child element
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setInteger (String namespace, String name, int value) {
        setInteger(namespace, name, 0, value);
    }

    /**
     * Set the Integer content of a index child element
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setInteger (String name, int index, int value) {
        setInteger(null, name, index, value);
    }

    /**
     * Set the Integer content of a index child element
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value
     */
    public void setInteger (String namespace, String name, int index, int value) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setInteger(value);
        }
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Boolean value
     * (see getBoolean(String)).
     * @return a Boolean representing the text content, null if the element has no text content
     *         or false if it has wrong format 
     */
    public Boolean getBoolean () {
        Boolean retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getBoolean();
        }
        return retVal;
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Boolean value
     * (see getBoolean(String)).
     * @param name - The name (without namespace) of the element to process
     * @return a Boolean representing the child element text content, null if the child element
     *         does not exist or false if it does not represent a Boolean value
     */
    public Boolean getBoolean (String name) {
        return getBoolean(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Boolean value
     * (see getBoolean(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Boolean representing the child element text content, null if the child element
     *         does not exist or false if it does not represent a Boolean value
     */
    public Boolean getBoolean (String namespace, String name) {
        return getBoolean(namespace, name, 0);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Boolean value
     * (see getBoolean(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Boolean representing the child element text content, null if the child element
     *         does not exist or false if it does not represent a Boolean value
     */
    public Boolean getBoolean (String name, int index) {
        return getBoolean(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Boolean value
     * (see getBoolean(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Boolean representing the child element text content, null if:
     *         1. the child element does not exist
     *         2. the child element has no text content
     *         or false if it does not represent a Boolean value
     */
    public Boolean getBoolean (String namespace, String name, int index) {
        Boolean retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getBoolean();
        }
        return retVal;
    }


    /**
     * Set the Boolean content of this element
     * @param value - The value to set
     */
    public void setBoolean (boolean value) {
        ensureElementText().setBoolean(value);
    }

    /**
     * Set the Boolean content of a child element
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setBoolean (String name, boolean value) {
        setBoolean(null, name, 0, value);
    }

    /**
     * Set the Boolean content of a child element
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setBoolean (String namespace, String name, boolean value) {
        setBoolean(namespace, name, 0, value);
    }

    /**
     * Set the Boolean content of a index child element
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setBoolean (String name, int index, boolean value) {
        setBoolean(null, name, index, value);
    }

    /**
     * Set the Boolean content of a index child element
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setBoolean (String namespace, String name, int index, boolean value) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setBoolean(value);
        }
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd
     * (see getDate(String)).
     * @return a Date representing the text content or null if the element text was empty or has wrong format 
     */
    public Date getDate () {
        Date retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getDate();
        }
        return retVal;
    }


    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Date value in the simple format yyyyMMdd
     * (see getDate(String)).
     * @return a Date representing the text content or null if the element text was empty or has wrong format 
     */
    public Date getSimpleDate () {
        Date retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getSimpleDate();
        }
        return retVal;
    }



    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd'T'HH:mm:ss
     * (see getDate(String)).
     * @return a Date representing the text content or null if the element text was empty or has wrong format 
     */
    public Date getDateTime () {
        Date retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getDateTime();
        }
        return retVal;
    }

    /**
     * Returns the text content of this element node, assuming that the value
     * represents a Date value in a format represented by DateParser. The dateParserId
     * specified is the id of the date parser registered using the method
     *  registerDateParser.
     * @param dateParserId - The identifier of the date parser to use
     * @return a Date (using the date parser specified) representing the text content
     *         or null if the element text was empty or has wrong format, or the date parser 
     *         is not valid 
     */
    public Date getDateUsingParser (String dateParserId) {
        Date retVal = null;
        if (this.elementText != null) {
            retVal = this.elementText.getDateUsingParser(dateParserId);
        }
        return retVal;
    }


    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDate (String name) {
        return getDate(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDate (String namespace, String name) {
        return getDate(namespace, name, 0);
    }
    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDate (String name, int index) {
        return getDate(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     */
    public Date getDate (String namespace, String name, int index) {
        Date retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getDate();
        }
        return retVal;
    }


    /**
     * Set the Date content of this element in a yyyy-MM-dd format
     * @param value - The value to set
     */
    public void setDate (Date value) {
        ensureElementText().setDate(value);
    }

    /**
     * Set the Date content of a child element in a yyyy-MM-dd format
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setDate (String name, Date value) {
        setDate(null, name, 0, value);
    }

    /**
     * Set the Date content of a child element in a yyyy-MM-dd format
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setDate (String namespace, String name, Date value) {
        setDate(namespace, name, 0, value);
    }

    /**
     * Set the Date content of a index child element in a yyyy-MM-dd format
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setDate (String name, int index, Date value) {
        setDate(null, name, index, value);
    }


    /**
     * Set the Date content of a index child element in a yyyy-MM-dd format
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setDate (String namespace, String name, int index, Date value) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setDate(value);
        }
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in a format yyyymmdd (without delimiters)
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getSimpleDate (String name) {
        return getSimpleDate(null, name, 0);
    }

    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in a format yyyymmdd (without delimiters)
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getSimpleDate (String namespace, String name) {
        return getSimpleDate(namespace, name, 0);
    }
    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in a format yyyymmdd (without delimiters)
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getSimpleDate (String name, int index) {
        return getSimpleDate(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in a format yyyymmdd (without delimiters)
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     */
    public Date getSimpleDate (String namespace, String name, int index) {
        Date retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getSimpleDate();
        }
        return retVal;
    }


    /**
     * Set the Date content of this element in a yyyymmdd format (without delimiters)
     * @param value - The value to set
     */
    public void setSimpleDate (Date value) {
        ensureElementText().setSimpleDate(value);
    }

    /**
     * Set the Date content of a child element in a yyyymmdd format (without delimiters)
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setSimpleDate (String name, Date value) {
        setSimpleDate(null, name, 0, value);
    }

    /**
     * Set the Date content of a child element in a yyyymmdd format (without delimiters)
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setSimpleDate (String namespace, String name, Date value) {
        setSimpleDate(namespace, name, 0, value);
    }

    /**
     * Set the Date content of a index child element in a yyyymmdd format (without delimiters)
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setSimpleDate (String name, int index, Date value) {
        setSimpleDate(null, name, index, value);
    }


    /**
     * Set the Date content of a index child element in a yyyymmdd format (without delimiters)
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setSimpleDate (String namespace, String name, int index, Date value) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setSimpleDate(value);
        }
    }



    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd'T'HH:mm:ss
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDateTime (String name) {
        return getDateTime(null, name, 0);
    }


    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd'T'HH:mm:ss
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDateTime (String namespace, String name) {
        return getDateTime(namespace, name, 0);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd'T'HH:mm:ss
     * (see getDate(String)).
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @return a Date representing the child element text content or null if the child element
     *         does not exist or it does not represent a Date value
     */
    public Date getDateTime (String name, int index) {
        return getDateTime(null, name, index);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in the format yyyy-MM-dd'T'HH:mm:ss
     * (see getDate(String)).
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     */
    public Date getDateTime (String namespace, String name, int index) {
        Date retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getDateTime();
        }
        return retVal;
    }


    /**
     * Set the Date content of this element in a yyyy-MM-dd'T'HH:mm:ss format
     * @param value - The value to set
     */
    public void setDateTime (Date value) {
        ensureElementText().setDateTime(value);
    }

    /**
     * Set the Date content of a child element in a yyyy-MM-dd'T'HH:mm:ss format
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setDateTime (String name, Date value) {
        setDateTime(null, name, 0, value);
    }

    /**
     * Set the Date content of a child element in a yyyy-MM-dd'T'HH:mm:ss format
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param value - The value to set
     */
    public void setDateTime (String namespace, String name, Date value) {
        setDateTime(namespace, name, 0, value);
    }

    /**
     * Set the Date content of a index child element in a yyyy-MM-dd'T'HH:mm:ss format
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setDateTime (String name, int index, Date value) {
        setDateTime(null, name, index, value);
    }

    /**
     * Set the Date content of a index child element in a yyyy-MM-dd'T'HH:mm:ss format
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     */
    public void setDateTime (String namespace, String name, int index, Date value) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setDateTime(value);
        }
    }



    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in a format specified by the id of the parser
     * registered internally in the class. Otherwise, null will be returned.
     * @param name - The name (without namespace) of the element to process
     * @param dateParserId - The id of the parser to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     *         4. The dateParserId is invalid
     */
    public Date getDateUsingParser (String name, String dateParserId) {
        return getDateUsingParser(null, name, 0, dateParserId);
    }


    /**
     * Returns the text content of a child element node, assuming that the value
     * represents a Date value in a format specified by the id of the parser
     * registered internally in the class. Otherwise, null will be returned.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param dateParserId - The id of the parser to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     *         4. The dateParserId is invalid
     */
    public Date getDateUsingParser (String namespace, String name, String dateParserId) {
        return getDateUsingParser(namespace, name, 0, dateParserId);
    }


    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in a format specified by the id of the parser
     * registered internally in the class. Otherwise, null will be returned.
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @param dateParserId - The id of the parser to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     *         4. The dateParserId is invalid
     */
    public Date getDateUsingParser (String name, int index, String dateParserId) {
        return getDateUsingParser(null, name, index, dateParserId);
    }

    /**
     * Returns the text content of a a index child element node, assuming that the value
     * represents a Date value in a format specified by the id of the parser
     * registered internally in the class. Otherwise, null will be returned.
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element to use
     * @param dateParserId - The id of the parser to use
     * @return a Date representing the child element text content or null if:
     *         1. the child element does not exist
     *         2. the element text is empty
     *         3. it does not represent a Date value
     *         4. The dateParserId is invalid
     */
    public Date getDateUsingParser (String namespace, String name, int index, String dateParserId) {
        Date retVal = null;
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            retVal = element.getDateUsingParser(dateParserId);
        }
        return retVal;
    }


    /**
     * Set the Date content of this element using a specified date parser id.
     * The date parser specified must have been previously registered using the
     * method registerDateParser
     * @param value - The value to set
     * @param dateParserId - The id of the parser to be used
     */
    public void setDateUsingParser (Date value, String dateParserId) {
        ensureElementText().setDateUsingParser(value, dateParserId);
    }

    /**
     * Set the Date content of a child element node using a specified date parser id.
     * The date parser specified must have been previously registered using the
     * method registerDateParser
     * @param name - The name of the elemnt node
     * @param value - The value to set
     * @param dateParserId - The id of the parser to be used
     */
    public void setDateUsingParser (String name, Date value, String dateParserId) {
        setDateUsingParser(null, name, 0, value, dateParserId);
    }


    /**
     * Set the Date content of a child element node using a specified date parser id.
     * The date parser specified must have been previously registered using the
     * method registerDateParser
     * @param namespace - The namespace of the element node to process
     * @param name - The name of the elemnt node
     * @param value - The value to set
     * @param dateParserId - The id of the parser to be used
     */
    public void setDateUsingParser (String namespace, String name, Date value, String dateParserId) {
        setDateUsingParser(namespace, name, 0, value, dateParserId);
    }

    /**
     * Set the Date content of a index child element node using a specified date parser id.
     * The date parser specified must have been previously registered using the
     * method registerDateParser
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param dateParserId - The id of the parser to be used
     */
    public void setDateUsingParser (String name, int index, Date value, String dateParserId) {
        setDateUsingParser(null, name, index, value, dateParserId);
    }

    /**
     * Set the Date content of a index child element node using a specified date parser id.
     * The date parser specified must have been previously registered using the
     * method registerDateParser
     * @param namespace - The namespace of the element to process
     * @param name - The name (without namespace) of the element to process
     * @param index - The index of the element node to use
     * @param value - The value to set
     * @param dateParserId - The id of the parser to be used
     */
    public void setDateUsingParser (String namespace, String name, int index, Date value, String dateParserId) {
        Element element =  getElement(namespace, name, index);
        if (element != null) {
            element.setDateUsingParser(value, dateParserId);
        }
    }

    
    /**
     * Appended pieces are joined and trimmed only when the text is read.
     */
    protected void appendText (String text) {
    	ensureElementText().appendText(text);
    }
    
    
    /**
     * Makes this element the parent of element, so that alias lookups for output and queries can
     * climb to this element. A child with a null qualified name still gets its parent set but is
     * not stored, so it is never found or written. A null element is ignored. Adding the same
     * child twice stores it twice.
     */
    protected void addElement (Element element) {
    	if (element != null) {
    		element.parentElement = this;
    		String fullname = element.qualifiedName;
    		if (fullname != null) {
        		if (this.parsedElements == null) {
		            this.parsedElements = new Hashtable();
		            this.parsingOrder = new Vector();
        		}
	            // Children with the same qualified name share one Vector in add order. A child's
	            // position there is the index used by getElement(namespace, name, index).
	            Vector elements = (Vector) this.parsedElements.get(fullname);
	            if (elements == null) {
	                elements = new Vector();
	                this.parsedElements.put(fullname, elements);
	            }
	            elements.addElement(element);
	            if (this.parsingOrder == null) {
	                this.parsingOrder = new Vector();
	            }
	            // parsingOrder holds each qualified name once, at its first appearance.
	            // generateXML and getFirstElement depend on that. The contains check is a linear
	            // scan over the distinct names.
	            if (!this.parsingOrder.contains(fullname)) {
	            	this.parsingOrder.addElement(fullname);
	            }
    		}
    	}
    }
    
    private String getNamespaceAlias (String namespace) {
    	String alias = null;
    	if (namespace != null) {
    		if (namespaceToAlias != null) {
    			alias = (String) namespaceToAlias.get(namespace);
    		}
    	}
    	return alias;
    }

    private String getNamespace (String alias) {
    	String namespace = null;
    	if (alias != null) {
    		if (aliasToNamespace != null) {
    			namespace = (String) aliasToNamespace.get(alias);
    		}
    	}
    	return namespace;
    }

    
	private String resolveNamespaceAlias (String namespace) {
    	String alias = getNamespaceAlias(namespace);
    	if (alias == null) {
    		if (parentElement != null) {
    			alias = parentElement.resolveNamespaceAlias(namespace);
    		}
    	}
    	return alias;
	}

	private String resolveNamespace (String alias) {
		String namespace = getNamespace(alias);
    	if (namespace == null) {
    		if (parentElement != null) {
    			namespace = parentElement.resolveNamespace(alias);
    		}
    	}
    	return namespace;
	}
    
    /**
     * Returns the element name qualifying it if it has a namespace.
     * @return the element name qualified with namespace
     */    
    public static String getQualifiedName (String namespace, String name) {
    	// Child and attribute tables are keyed by this string, so every lookup must build it the
    	// same way. It joins the full namespace with ':', not the alias, and trims the name.
    	// Namespace "urn:a" with name " car " gives "urn:a:car". An empty namespace gives the bare
    	// name, so a SAX attribute with URI "" is found by a lookup with a null namespace. A null
    	// namespace and a null name give null. A namespace with a null name gives "urn:a:".
    	String fullname;
    	if (namespace != null) {
	    	StringBuilder sb = new StringBuilder();
	    	if (namespace.length() > 0) {
	    		sb.append(namespace);
	    		sb.append(":");
	    	}
	    	if (name != null) {
	    		sb.append(name.trim());
	    	}
	        fullname = sb.toString();
    	} else if (name != null) {
    		fullname = name.trim();
    	} else {
    		fullname = null;
    	}
        return fullname;
    }

    public String toString () {
        // Indented output starting at depth 0.
        return toString(INDENTED_MODE);
    }

    public String toString (int mode) {
        StringBuilder sb = new StringBuilder();        
        generateXML(sb, null, mode);
        return sb.toString();
    }

    /**
     * Appends to the caller's builder. The root starts with no default namespace.
     */
    public void generateXML (StringBuilder sb, int mode) {
    	generateXML(sb, null, mode);
    }

    /**
     * Writes this element and then its children into sb. An element whose parsingOrder is non-null
     * is written as a container, and its inner text is not written even if one was set. Only
     * elements without children get their text written. An element with a null qualifiedName
     * writes no tags of its own, so only its children appear, at the same depth. The indentation
     * argument doubles as the mode. LINEAR_MODE (-2) and NOT_INDENTED_MODE (-1) are negative, so
     * any value of zero or more is read as the depth to indent to.
     */
    protected void generateXML (StringBuilder sb, String currentNamespace, int indentation) {
        // This test picks the container branch, not the child count. An element built with an
        // empty children array has an empty parsingOrder, and it is still written as an open tag
        // and a close tag on separate lines with nothing between them.
        if (this.parsingOrder != null) {
        	String innerCurrentNamespace = null;
        	if (this.qualifiedName != null) { 
	            // The returned namespace becomes the default namespace seen by the children. It
	            // differs from currentNamespace only when this start tag declared a new default
	            // xmlns.
	            innerCurrentNamespace = startElementToString(sb, currentNamespace, indentation);
		        switch (indentation) {
		            case LINEAR_MODE :
		                break;
		            default :
		                sb.append("\n");
		        }
        	}
            int size = this.parsingOrder.size();
            // Children are written grouped by name, in the order each name was first added, not in
            // overall add order. Adding a, b, a writes a, a, b.
            for (int i = 0; i < size; i++) {
            	String qualifiedChildName = (String) this.parsingOrder.elementAt(i);
            	Vector elements = (Vector) this.parsedElements.get(qualifiedChildName);
                if (elements != null) {
			        // Only a depth of zero or more grows for the children. The two negative modes
			        // pass the same value down, so every descendant keeps the mode. In
			        // INDENTED_MODE a root at 0 writes children at 1 and grandchildren at 2, which
			        // appendIndentation turns into two and four spaces.
			        int nextIndentation = indentation;
		            switch (indentation) {
		                case LINEAR_MODE :
		                case NOT_INDENTED_MODE:
		                    break;
		                default :
		                    nextIndentation++;
		            }
		            int count = elements.size();
		            for (int j = 0; j < count; j++) {
			            Element element = (Element) elements.elementAt(j);
			            if (element != null) {
			                element.generateXML(sb, innerCurrentNamespace, nextIndentation);
			            }
		            }
                }
            }
            if (this.qualifiedName != null) {
	            endElementToString(sb, currentNamespace, indentation);
		        switch (indentation) {
		            case LINEAR_MODE :
		                break;
		            default :
		                sb.append("\n");
		        }
            }
        } else {
        	// A leaf with a null qualified name writes nothing at all, not even its text.
        	if (this.qualifiedName != null) { 
        		startElementToString(sb, currentNamespace, indentation);
        		String text = getText();
	            if (text != null) {
	                text = getTextForXMLNode(text);
	                sb.append(text);
	            }
	            // The closing tag of a leaf is always written in LINEAR_MODE. That keeps it on the
	            // same line as the text, with no indentation before it. Only the trailing newline
	            // depends on the real mode.
	            endElementToString(sb, currentNamespace, LINEAR_MODE);
		        switch (indentation) {
		            case LINEAR_MODE :
		                break;
		            default :
		                sb.append("\n");
		        }
        	}
        }
    }

    /**
     * 
     * @param sb
     * @param currentNamespace
     * @param indentation
     * @return - String with the current namespace (might be updated according to a new namespace
     *           to use, otherwise returns the received namespace)
     */
    private String startElementToString (StringBuilder sb, String currentNamespace, int indentation) {
    	// Starts from the namespace received, and changes it only when this tag declares a default
    	// namespace.
    	String innerCurrentNamespace = currentNamespace;
        switch (indentation) {
            case LINEAR_MODE :
            case NOT_INDENTED_MODE :
                break;
            default :
                appendIndentation(sb, indentation);
        }
        sb.append("<");
        if (this.namespace != null) {
        	// An element in the namespace already declared as default by an ancestor is written
        	// unprefixed and declares nothing.
        	if (this.namespace.equals(currentNamespace)) {
        		sb.append(this.name);
        	} else {
                // The alias lookup tries this element's own map first, then its ancestors through
                // parentElement. Only when none of them has an alias is the namespace declared as
                // the default with xmlns, and that namespace is then handed down to the children.
                String alias = getNamespaceAlias(this.namespace);
                if (alias == null) {
                	alias = resolveNamespaceAlias(this.namespace);
                	if (alias == null) {
	                	innerCurrentNamespace = this.namespace;
	                	sb.append(this.name).append(" xmlns=\"").append(this.namespace).append("\"");
	                } else {
	        			sb.append(alias).append(':').append(this.name);
	                }
                } else {
        			sb.append(alias).append(':').append(this.name);
                }
        	}
        } else {
        	sb.append(this.name);
        	// An element without a namespace, inside a default namespace, undeclares it with
        	// xmlns="" so that it is not read as belonging to the parent's namespace.
        	if (currentNamespace != null) {
        		sb.append(" xmlns=\"\"");
        	}
        }
        // Every alias registered on this element is declared here, whether or not this element or
        // its children use it. The order follows Hashtable enumeration and is not fixed.
        if (this.namespaceToAlias != null) {
        	Enumeration e = this.namespaceToAlias.keys();
        	while (e.hasMoreElements()) {
        		String namespace = (String) e.nextElement();
        		String alias = (String) this.namespaceToAlias.get(namespace);
        		sb.append(" xmlns:").append(alias).append("=\"").append(namespace).append("\"");
        	}
        }
        // Attribute order also follows Hashtable enumeration. Values are escaped with
        // getTextForXMLNode, and a null text is written as an empty value.
        if (this.attributes != null) {
            Enumeration e = this.attributes.keys();
            while (e.hasMoreElements()) {
                String qualifiedName = (String) e.nextElement();
                AttributeValue attribute = (AttributeValue) this.attributes.get(qualifiedName);
                if (attribute != null) {
                    String namespace = attribute.namespace;
                    String name = attribute.name;
                    String value = attribute.getText();
                    if (value != null) {
                    	value = getTextForXMLNode(value);
                    } else {
                    	value = "";    
                    }
                    String alias = null;
                    // An attribute namespace is written only through an alias found on this
                    // element or an ancestor. With no alias, the attribute is written with its
                    // bare name. SAX reports an empty URI for attributes without a namespace, and
                    // those take the same lookup and end up bare.
                    if (namespace != null) {
                    	alias = resolveNamespaceAlias(namespace);
                    }
                    if (alias != null) {
                        sb.append(" ").append(alias).append(":").append(name).append("=\"").append(value).append("\"");
                    } else {
                        sb.append(" ").append(name).append("=\"").append(value).append("\"");
                    }

                }
            }
        }
        sb.append(">");
        return innerCurrentNamespace;
    }



    /**
     * The closing tag gets indentation only in the indented modes. The newline after it is added
     * by the caller.
     */
    private void endElementToString (StringBuilder sb, String currentNamespace, int indentation) {
        switch (indentation) {
            case LINEAR_MODE :
            case NOT_INDENTED_MODE :
                break;
            default :
                appendIndentation(sb, indentation);
        }
        // A null namespace gives a null alias, so an element without a namespace always closes
        // with its bare name.
        String alias = ((this.namespace != null) && this.namespace.equals(currentNamespace)) ? null : resolveNamespaceAlias(this.namespace);
        if (alias == null) {
            sb.append("</").append(this.name).append(">");
        } else {
            sb.append("</").append(alias).append(':').append(this.name).append(">");
        }
    }


	/**
	 * Two spaces per level, so level 3 gives six spaces. A level of zero or less appends nothing.
	 */
	private void appendIndentation (StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
    }


    // Static public methods
    // ---------------------------------------------------------------------------------------------------------------------


    /**
     * Transforms a String into a text representation which is valid to be used to generate a XML node. It avoids
     * generate xml nodes which have characters not allowed in a XML stream (such as < or >). Those characters are
     * transformed to valid representation, such as &lt; or &gt;
     * @param text - The input text
     * @return a String representing the text provided as a valid String to be used in a XML node
     */
    public static String getTextForXMLNode (String text) {
        // Used for both element text and attribute values, so both quote kinds are escaped.
        // Newline, carriage return and tab become numeric references. An XML parser turns those
        // literal characters into spaces when it normalizes an attribute value, but the references
        // survive. A null text gives "" rather than null.
        StringBuilder sb = new StringBuilder();
        String result;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '\n' :
                    case '\r' :
                    case '\t' :
                        // The character code is written in decimal, so '\n' (10) becomes "&#10;"
                        // and '\t' (9) becomes "&#9;".
                        sb.append("&#" + (int) c + ";");
                        break;
                    case '\'' :
                    case '"' :
                        sb.append(c == '"'? "&quot;" : "&apos;");
                        break;
                    case '<' :
                        sb.append("&lt;");
                        break;
                    case '>' :
                        sb.append("&gt;");
                        break;
                    case '&' :
                        // Each input character is handled once, so the '&' that begins the other
                        // replacements is never escaped again.
                        sb.append("&amp;");
                        break;
                    default :
                        sb.append(c);
                }
            }
            result = sb.toString();
        } else {
            result = "";    
        }
        return result;
    }



    /**
     * Reads fixed positions without checking the separators: year 0-3, month 5-6, day 8-9, hour
     * 11-12, minute 14-15, second 17-18. Anything after position 18, such as a fraction or a zone,
     * is ignored. Text shorter than 19 characters gives null. A non-digit field throws
     * NumberFormatException, which getDateUsingParser catches and logs.
     */
    private static Date dateTimeParsing (String text) {
        Date date = null;
        if ((text != null) && (text.length() >= 19)) {
            String yearString = text.substring(0, 4);
            String monthString = text.substring(5, 7);
            String dayString = text.substring(8, 10);
            String hourString = text.substring(11, 13);
            String minutesString = text.substring(14,16);
            String secondsString = text.substring(17, 19);
            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);
            int day = Integer.parseInt(dayString);
            int hour = Integer.parseInt(hourString);
            int minutes = Integer.parseInt(minutesString);
            int seconds = Integer.parseInt(secondsString);
            // Calendar months count from zero, so month 12 in the text becomes 11.
            date = getDate(year, month -1, day, hour, minutes, seconds);
        }
        return date;
    }


    private static String dateTimeToString (Date date) {
        return dateToString(DATE_TIME_FORMAT, date);
    }


    /**
     * Reads year 0-3, month 5-6 and day 8-9, ignores everything after position 9, and sets the
     * time to midnight. Text shorter than 10 characters gives null.
     */
    private static Date dateParsing (String text) {
        Date date = null;
        if ((text != null) && (text.length() >= 10)) {
            String yearString = text.substring(0, 4);
            String monthString = text.substring(5, 7);
            String dayString = text.substring(8, 10);
            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);
            int day = Integer.parseInt(dayString);
            date = getDate(year, month -1, day, 0, 0, 0);
        }
        return date;
    }

    private static String dateToString (Date date) {
        return dateToString(DATE_FORMAT, date);
    }

    private static String simpleDateToString (Date date) {
        return dateToString(SIMPLE_DATE_FORMAT, date);
    }
    
    /**
     * No separators: year 0-3, month 4-5 and day 6-7, with the time at midnight. Text shorter than
     * 8 characters gives null.
     */
    private static Date simpleDateParsing (String text) {
        Date date = null;
        if ((text != null) && (text.length() >= 8)) {
            String yearString = text.substring(0, 4);
            String monthString = text.substring(4, 6);
            String dayString = text.substring(6, 8);
            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);
            int day = Integer.parseInt(dayString);
            date = getDate(year, month -1, day, 0, 0, 0);
        }
        return date;
    }

    
    /**
     * One static Calendar serves every parse. It is locked while its fields are set and read,
     * because two threads could otherwise mix each other's fields. The calendar uses the default
     * time zone, as dateToString does. A Calendar from getInstance is lenient, so out-of-range
     * fields roll over: day 32 of month index 0 becomes the first day of the next month.
     */
    private static Date getDate (int year, int month, int day, int hour, int minutes, int seconds) {
        synchronized (DATE_PARSERS_CALENDAR) {
            DATE_PARSERS_CALENDAR.set(Calendar.YEAR, year);
            DATE_PARSERS_CALENDAR.set(Calendar.MONTH, month);
            DATE_PARSERS_CALENDAR.set(Calendar.DAY_OF_MONTH, day);
            DATE_PARSERS_CALENDAR.set(Calendar.HOUR_OF_DAY, hour);
            DATE_PARSERS_CALENDAR.set(Calendar.MINUTE, minutes);
            DATE_PARSERS_CALENDAR.set(Calendar.SECOND, seconds);
            // The milliseconds are cleared so the result does not keep whatever value the shared
            // calendar last held.
            DATE_PARSERS_CALENDAR.set(Calendar.MILLISECOND, 0);
            return DATE_PARSERS_CALENDAR.getTime();
        }
    }


    /**
     * One static SimpleDateFormat serves every pattern, so the pattern is applied inside the lock
     * right before each format. Its no-argument constructor gives it the default locale and time
     * zone.
     */
    private static String dateToString (String patron, Date date) {
        synchronized (DATE_PARSERS_FORMATTER) {
            DATE_PARSERS_FORMATTER.applyPattern(patron);
            return DATE_PARSERS_FORMATTER.format(date);
        }
    }

    /**
     * Minimum and maximum fraction digits are both set to decimals, so the output always has
     * exactly that many digits. In English format with grouping, 1234.5 with 2 decimals gives
     * "1,234.50". With 0 decimals the separator is still shown, because the formatter always shows
     * it: 1234.6 gives "1,235.". Returns null if the formatter could not be built.
     */
    private String doubleToString (double value, int decimals) {
        String text = null;
        DecimalFormat formatter = ensureEnglishFormatter();
        if (formatter != null) {
            synchronized (formatter) {
                formatter.setMinimumFractionDigits(decimals);
                formatter.setMaximumFractionDigits(decimals);
                text = formatter.format(value);
            }
        }
        return text;
    }




    private static String formatEnglishDoubleToLatin (String value) {
        // '_' is a placeholder, so that '.' and ',' can swap in three passes without one pass
        // overwriting the other. "1,234.50" becomes "1,234_50", then "1.234_50", then "1.234,50".
        String withPlaceholder = value.replace('.', '_');
        return withPlaceholder.replace(',', '.').replace('_', ',');
    }

    private static String formatLatinDoubleToEnglish (String value) {
        // The reverse swap: "12,5" becomes "12_5", is left unchanged by the second pass, and
        // becomes "12.5".
        String withPlaceholder = value.replace(',', '_');
        return withPlaceholder.replace('.', ',').replace('_', '.');
    }


    private DecimalFormat ensureEnglishFormatter () {
        // The formatter is static and created on first use, so every element shares it, along with
        // the fraction settings from the last call. Locale "en" fixes '.' as decimal and ',' as
        // grouping whatever the default locale is. If getInstance returns something other than a
        // DecimalFormat, the field stays null and creation is tried again on the next call. Errors
        // go to this element's logger.
        if (DOUBLE_FORMATTER == null) {
            // Locale replacement must provide an english format
            try {
                Locale locale = new Locale ("en");
                NumberFormat formatter = NumberFormat.getInstance(locale);
                if (formatter instanceof DecimalFormat) {
                    DOUBLE_FORMATTER = (DecimalFormat) formatter;
                    DOUBLE_FORMATTER.setDecimalSeparatorAlwaysShown(true);
                }
            } catch (Throwable t) {
            	logThrowable(t);
            }
        }
        return DOUBLE_FORMATTER;
    }

    public static String replaceAll (String source, String pattern, String replacement) {
        if (source != null) {
            StringBuilder sb = new StringBuilder();

            String workingSource = source;
            int idx;
            int from = 0;

            // After each replacement the search goes on from the end of the replacement, so a
            // replacement holding the pattern is not replaced again, and an empty pattern replaces
            // nothing. Replacing "," with "" in "1,2,3" takes two passes and gives "123". A null
            // source gives "".
            while (pattern.length() > 0 && (idx = workingSource.indexOf(pattern, from)) != -1) {

                sb.append(workingSource.substring(0, idx));
                sb.append(replacement);
                sb.append(workingSource.substring(idx + pattern.length()));

                workingSource = sb.toString();
                sb.delete(0, sb.length());
                from = idx + replacement.length();
            }
            return workingSource;
        } else {
            return "";
        }
    }


    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String SIMPLE_DATE_FORMAT = "yyyyMMdd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Any value of zero or more is a depth in indented mode. The two negative values select the
     * other modes.
     */
    public static final int INDENTED_MODE = 0;
    public static final int LINEAR_MODE = -2;
    public static final int NOT_INDENTED_MODE = -1;


    /**
     * Shared by all elements and keyed by parser id. These static fields are declared above the
     * static block, so they are initialized before it runs and DATE_PARSERS is already non-null
     * when the built-in parsers are added.
     */
    private static Hashtable DATE_PARSERS = new Hashtable();
    private static Calendar DATE_PARSERS_CALENDAR = Calendar.getInstance();
    private static SimpleDateFormat DATE_PARSERS_FORMATTER = new SimpleDateFormat();
    private static DecimalFormat DOUBLE_FORMATTER = null;

    static {
        // The built-in parsers are stored under their own pattern strings. DATE_TIME_FORMAT,
        // DATE_FORMAT and SIMPLE_DATE_FORMAT therefore serve both as registry ids and as the
        // patterns used to write dates.
        DATE_PARSERS.put(DATE_TIME_FORMAT, new DateParser () {

            public Date parse (String text) {
                return dateTimeParsing(text);
            }

            public String toString (Date date) {
                return dateTimeToString(date);
            }
        });

        DATE_PARSERS.put(DATE_FORMAT, new DateParser () {

            public Date parse (String text) {
                return dateParsing(text);
            }

            public String toString (Date date) {
                return dateToString(date);
            }
        });
        
        
        DATE_PARSERS.put(SIMPLE_DATE_FORMAT, new DateParser () {

            public Date parse (String text) {
                return simpleDateParsing(text);
            }

            public String toString (Date date) {
                return simpleDateToString(date);
            }
        });
    }
    

    // Inner classes
    // ---------------------------------------------------------------------------------------------------------------------

    /**
     * This class represents a XML element attribute. It inherits and implements the functionality
     * of the inner text that a element can have.
     */
    public class AttributeValue extends InnerText {

    	private String namespace;
    	
        private String name;

        /**
         * AttributeValue is an inner class, so each attribute is bound to its enclosing Element
         * and its parse failures go to that element's logger. startElementToString reads namespace
         * and name directly.
         */
        public AttributeValue (String namespace, String name, String text) {
            super(text);
            this.namespace = namespace;
            this.name = name;
        }
    }



    //Inner classes
    // ---------------------------------------------------------------------------------------------------------------------

    /**
     * This class represents a XML element inner text. It stores the text inside the element
     */
    public class InnerText {

        /**
         * After an append, the content lives in textBuffer and text is null. getText joins the
         * buffer back into text.
         */
        private String text;
        private StringBuilder textBuffer;
        /**
         * Holds the object last parsed from the text, of whatever type that getter produced. Each
         * getter reuses it only when it is an instance of its own type. Every change to the text
         * clears it.
         */
        private Object value; // To optimize value access creating it once
        private DateParser valueParser;

        public InnerText () {
            this.text = null;
            this.textBuffer = null;
            this.value = null;
        }

        /**
         * Goes through setText, so the buffer and the cached value start cleared.
         */
        public InnerText (String content) {
            setText (content);
        }

        /**
         * Sets the text
         * @param text - The text to set
         */
        public void setText (String text) {
            this.text = text;
            this.textBuffer = null;
            this.value = null;
        }

        /**
         * Appends a text to the existing element inner text
         * @param txt - The text to append
         */
        protected void appendText (String txt) {
        	// Pieces are collected in textBuffer and joined only when getText is called, so
        	// repeated appends do not build a new String each time. Existing text is moved into
        	// the buffer first so it is kept. A null piece is ignored.
        	if (txt != null) {
	            if (this.textBuffer == null) {
	                this.textBuffer = new StringBuilder();
	                if (this.text != null) { // There was a previous text value
	                    this.textBuffer.append(this.text.toString());
	                }
	            }
	            this.textBuffer.append(txt);
	            this.text = null;
	            this.value = null;
        	}
        }

        /**
         * Returns the inner text of a element
         * @return a String representing the text inside the element
         */
        public String getText () {
            // Buffered content is trimmed when joined, but text set through setText is kept
            // exactly as given. Appending " 12 " and then reading gives "12".
            if ((this.text == null) && (this.textBuffer != null)) {
                this.text = this.textBuffer.toString().trim();
                this.textBuffer = null;
                value = null;
            }
            return this.text;
        }

        /**
         * Returns the internal text inside the element stored as boolean.
         * The value is true if the element text is:
         * - "true", "Y", "S" or "1"
         * If not will be considered as false
         * @return a Boolean representing the element text (false if empty or a wrong value)
         */
        public Boolean getBoolean () {
            // Matching is case-insensitive. Any text outside the listed words, including "", is
            // logged and read as false. That false is cached, so the log line appears once per
            // text. The result is null only when there is no text.
            Boolean result = null;
            if (this.value instanceof Boolean) {
                result = (Boolean) this.value;
            } else {
                String text = getText();
                if (text != null) {
                    boolean theValue = false;
                    String lowercaseText = text.toLowerCase(Locale.getDefault());
                    if (lowercaseText.equals("true")) {
                        theValue = true;
                    } else if (lowercaseText.equals("false")) {
                        theValue = false;
                    } else if (lowercaseText.equals("y")) {
                        theValue = true;
                    } else if (lowercaseText.equals("s")) {
                        theValue = true;
                    } else if (lowercaseText.equals("n")) {
                        theValue = false;
                    } else if (lowercaseText.equals("1")) {
                        theValue = true;
                    } else if (lowercaseText.equals("0")) {
                        theValue = false;
                    } else {
                    	logLine("Wrong value as boolean: " + text);
                    }
                    result = theValue ? true : false;
                    this.value = result;
                }
            }
            return result;
        }

        /**
         * Stores a boolean value inside the element as its text content
         */
        public void setBoolean (boolean val) {
            setText(val ? "true" : "false");
        }

        /**
         * Returns the internal text inside the element stored as integer.
         * @return a Integer representing the text inside the element
         *         null if the text cannot be interpreted as integer
         */
        public Integer getInteger () {
            // Commas and dots are removed before parsing, so "1.234" and "1,234" both give 1234. A
            // failed parse is not cached, so each call parses and logs again.
            Integer result = null;
            if (this.value instanceof Integer) {
                result = (Integer) this.value;
            } else {
                String text = getText();
                if (text != null) {
                    try {
                        text = replaceAll(text, ",", "");
                        text = replaceAll(text, ".", "");
                        int theValue = Integer.parseInt(text);
                        result = theValue;
                        this.value = result;
                    } catch(NumberFormatException e) {
                    	logLine("Wrong value as integer: " + text);
                    }
                }
            }
            return result;
        }

        /**
         * Stores a integer value inside the element as its text content
         */
        public void setInteger (int val) {
            setText(Integer.toString(val));
        }


        /**
         * Returns the internal text inside the element stored as Double
         * @return a Double representing the text inside the element
         *         null if the text cannot be interpreted as Double
         */
        public Double getDouble () {
            // Grouping commas are removed, then Double.parseDouble reads '.' as the decimal
            // separator. "1,234.5" gives 1234.5.
            Double result = null;
            if (this.value instanceof Double) {
                result = (Double) this.value;
            } else {
                String text = getText();
                if (text != null) {
                    try {
                        text = replaceAll(text, ",", "");
                        double theValue = Double.parseDouble(text);
                        result = theValue;
                        this.value = result;
                    } catch(NumberFormatException e) {
                    	logLine("Wrong value as double: " + text);
                    }
                }
            }
            return result;
        }

        /**
         * Stores a Double value inside the element as its text content
         */
        public void setDouble (double val, int decimals) {
            // Stores the English-formatted string, with grouping. If the formatter could not be
            // built, the text becomes null.
            setText(doubleToString(val, decimals));
        }

        /**
         * Returns the internal text inside the element stored as Double assuming
         * that the beginning text is in latin format (comma is the decimal symbol,
         * dot as group separator)
         * @return a Double representing the text inside the element
         *         null if the text cannot be interpreted as Double
         */
        public Double getDoubleLatin () {
            // The text is converted to English separators before parsing, so "12,5" gives 12.5. A
            // Double already cached by getDouble is returned as it is.
            Double result = null;
            if (this.value instanceof Double) {
                result = (Double) this.value;
            } else {
                String text = getText();
                if (text != null) {
                    try {
                        text = replaceAll(formatLatinDoubleToEnglish(text), ",", "");
                        double theValue = Double.parseDouble(text);
                        result = theValue;
                        this.value = result;
                    } catch(NumberFormatException e) {
                    	logLine("Wrong value as double: " + text);
                    }
                }
            }
            return result;
        }

        /**
         * Stores a Double value inside the element as its text content in latin format
         * (comma is the decimal symbol, dot as group separator).
         * @param val - The double value to set as element text
         * @param decimals - The maximum number of decimals used for the represented double value 
         */
        public void setDoubleLatin (double val, int decimals) {
            String text = doubleToString(val, decimals);
            // With 2 decimals, 1234.5 is stored as "1.234,50".
            text = formatEnglishDoubleToLatin(text);
            setText(text);
        }



        /**
         * Returns the internal text inside the element stored as Date assuming
         * that its content is a date with format yyyy-MM-dd.
         * The user must ensure that the element text represent a date in the format
         * specified.
         * @return a Date representing the text inside the element,  or null if the element
         * text is empty
         */
        public Date getDate () {
            return getDateUsingParser(DATE_FORMAT);
        }

        /**
         * Returns the internal text inside the element stored as Date assuming
         * that its content is a date with simple format (no delimiters) yyyyMMdd.
         * The user must ensure that the element text represent a date in the format
         * specified.
         * @return a Date representing the text inside the element,  or null if the element
         * text is empty
         */
        public Date getSimpleDate () {
            return getDateUsingParser(SIMPLE_DATE_FORMAT);
        }

        /**
         * Returns the internal text inside the element stored as Date assuming
         * that its content is a date with format yyyy-MM-dd'T'HH:mm:ss.
         * The user must ensure that the element text represent a date in the format
         * specified.
         * @return a Date representing the text inside the element, or null if the element
         * text is empty
         */
        public Date getDateTime () {
            return getDateUsingParser(DATE_TIME_FORMAT);
        }


        /**
         * Returns the internal text inside the element stored as Date assuming
         * that its content is a date that can be parsed by a registered date parser.
         * null is returned if the date parser identifier is invalid (not registered)
         * @return a Date representing the text inside the element, or null if the element
         * text is empty or the date parser specified is invalid / not registered
         */
        public Date getDateUsingParser (String dateParserId) {
            // An unknown id, or an id mapped to something other than a DateParser, gives null
            // without logging.
            Date result = null;
            if (dateParserId != null) {
                Object object = DATE_PARSERS.get(dateParserId);
                if (object instanceof DateParser) {
                    DateParser parser = (DateParser) object;
                    result = getDateUsingParser(parser);
                }
            }
            return result;
        }

        /**
         * A Date cached by the same parser is returned without consulting it. The lock is on the parser
         * because one instance is shared by every element. Any Throwable from parse is logged and
         * gives null. Whatever parse returns is cached, including null.
         */
        private Date getDateUsingParser (DateParser parser) {
            Date result = null;
            if ((this.value instanceof Date) && (parser == this.valueParser)) {
                result = (Date) this.value;
            } else {
                String text = getText();
                if ((text != null) && (parser != null)){
                    synchronized (parser) {
                        try {
                            result = parser.parse(text);
                            this.value = result;
                            this.valueParser = parser;
                        } catch (Throwable t) {
                        	logLine("Wrong value as Date: " + text);
                        }
                    }
                }
            }
            return result;
        }



        /**
         * Stores a Date value inside the element as its text content with a format
         * yyyy-MM-dd
         * @param date - The date value to store
         */
        public void setDate (Date date) {
            setText(dateToString(date));
        }

        /**
         * Stores a Date value inside the element as its text content with a simple format
         * (no delimiters) yyyyMMdd
         * @param date - The date value to store
         */
        public void setSimpleDate (Date date) {
            setText(simpleDateToString(date));
        }
        /**
         * Stores a Date value inside the element as its text content with a format
         * yyyy-MM-dd'T'HH:mm:ss
         * @param date - The date value to store
         */
        public void setDateTime (Date date) {
            setText(dateTimeToString(date));
        }


        /**
         * Stores a Date value inside the element as its text content using a specified
         * date parser (it must be valid, registered, etc)
         * @param date - The date value to store
         * @param dateParserId - The id of the parser to use
         */
        public void setDateUsingParser (Date date, String dateParserId) {
            // An unknown id leaves the current text unchanged.
            if (dateParserId != null) {
                Object object = DATE_PARSERS.get(dateParserId);
                if (object instanceof DateParser) {
                    DateParser parser = (DateParser) object;
                    setDateUsingParser(date, parser);
                }
            }
        }

        public void setDateUsingParser (Date date, DateParser parser) {
            if (parser != null) {
                // The parser's string replaces the text, and the cached value is cleared.
                setText(parser.toString(date));
            }
        }

        /**
         * Returns the element inner text as a String
         * @return a String representing the inner text (getText())
         */
        public String toString () {
            // Reads the text field directly. Content still held in textBuffer shows as "" until
            // getText has been called.
            return this.text != null? text : "";
        }
    }


}
