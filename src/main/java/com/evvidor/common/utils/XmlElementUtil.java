/*
 * Turns an Axis SOAP MessageElement into maps. mapCusifindObjectType walks a fixed-depth path from
 * the element's first child to read a schema, where each definition's "name" attribute keys a map
 * of field names to "type" attribute values. getElementByTagName takes every element with a given
 * tag and turns each child into an entry whose value is a BigDecimal, Date or String according to
 * that map. addFieldNotFound fills fields a record lacks with "". The type map from the first
 * method has to be built before the other two are called with the same tag name.
 */
package com.evvidor.common.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.axis.message.MessageElement;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlElementUtil
{
  private static Logger logger = Logger.getLogger(XmlElementUtil.class);
  /**
   * Only the first 19 characters of a value are parsed, so any fraction or offset after the
   * seconds is ignored.
   */
  static SimpleDateFormat sdf = new SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	
	/**
	 * Each matching element yields one map; the element list is looked up again on every pass. A
	 * child whose name is absent from the type map switches on null, which throws and is caught,
	 * so it is skipped with a stack trace.
	 */
	public static List<HashMap<String, Object>> getElementByTagName(HashMap<String, HashMap<String, String>> cusifind, MessageElement messageElement, String tagName)
	{
	  logger.debug("################# XmlElementUtil ######################");
	  List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, String> objectMap = cusifind.get(tagName);
		if (messageElement.getElementsByTagName(tagName).getLength() > 0) 
		{
			for (int i=0; i < messageElement.getElementsByTagName(tagName).getLength(); i++)
			{
			  try
        {
          NodeList nodeList = messageElement.getElementsByTagName(tagName).item(i).getChildNodes();
          HashMap<String, Object> hashMap = new HashMap<String, Object>();
          for (int n = 0; n < nodeList.getLength(); n++)
          {
            try
            {
              Node node = nodeList.item(n);
              switch (objectMap.get(node.getNodeName()))
              {
                case "xs:decimal" :
                {
                  try {
                    // Empty or unparsable text throws in the BigDecimal constructor and stores
                    // BigDecimal.ZERO instead.
                    hashMap.put(node.getNodeName(), new BigDecimal(node.getChildNodes().item(0) == null ? "" : node.getChildNodes().item(0).toString()));  
                  } catch (Exception e) {
                    hashMap.put(node.getNodeName(), BigDecimal.ZERO);  
                  }
                  break;
                }
                case "xs:dateTime": {
                  try {
                    // No child stores null; text shorter than 19 characters throws in substring,
                    // is logged, and also stores null.
                    hashMap.put(node.getNodeName(), node.getChildNodes().item(0) == null ? null : sdf.parse(node.getChildNodes().item(0).toString().substring(0, 19)));
                  } catch (Exception e) {
                    logger.error("ERROR MAP " + node.getNodeName() + " :: " + node.getChildNodes().item(0), e);
                    hashMap.put(node.getNodeName(), null);  
                  }
                  break;
                }
                default : {
                  // Any other declared type keeps the first child's text as a String, or "" when
                  // there is no child.
                  hashMap.put(node.getNodeName(), node.getChildNodes().item(0) == null ? "" : node.getChildNodes().item(0).toString());  
                }
              }
              logger.debug("######## " + node.getNodeName() + "=" + hashMap.get(node.getNodeName()));
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            
          }
          list.add(hashMap);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
			}
      logger.debug("########## SIZE:::" + list.size());
		}
		return list;
	}
	
	
	
  /**
   * Expects definitions at element, first child, first child, first child; fields sit two
   * first-child levels under each definition. A missing level or a missing "name" or "type"
   * attribute throws out of here, and a repeated name replaces the earlier entry.
   */
  public static HashMap<String, HashMap<String, String>> mapCusifindObjectType(MessageElement messageElement)
  {
	  HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
	 
    logger.debug("################# " + messageElement.item(0).getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0));
	  NodeList nodeList = messageElement.item(0).getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
	  for (int i=0; i < nodeList.getLength(); i++)
	  {
      Node item = nodeList.item(i);
      logger.debug("####### Name : " + item.getAttributes().getNamedItem("name").getNodeValue());
      String className = item.getAttributes().getNamedItem("name").getNodeValue();
      logger.debug("##################### Length : " + item.getChildNodes().item(0).getChildNodes().item(0).getChildNodes().getLength());
      NodeList subNodeList = item.getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
      HashMap<String, String> hashMap = new HashMap<String, String>();
      for (int n = 0; n < subNodeList.getLength(); n++)
      {
        Node subItem = subNodeList.item(n);
        logger.debug("################# Name : " + subItem.getAttributes().getNamedItem("name").getNodeValue() + " (" + subItem.getAttributes().getNamedItem("type").getNodeValue() + ")");
        hashMap.put(subItem.getAttributes().getNamedItem("name").getNodeValue(), subItem.getAttributes().getNamedItem("type").getNodeValue());
      }
      map.put(className, hashMap);
	  }
	  return map;
  }
	

	/**
	 * Runs only when the sizes differ, adding "" for each schema field the record lacks: schema
	 * {A,B,C} and record {A} give {A, B:"", C:""}.
	 */
	public static void addFieldNotFound(HashMap<String, HashMap<String, String>> cusifind, HashMap<String, Object> hashMap, String tagName)
	{
	  HashMap<String, String> stdMap = cusifind.get(tagName);
	  
	  if (stdMap.size() != hashMap.size())
    {
      for (String key : stdMap.keySet())
      {
        if (!hashMap.containsKey(key))
        {
          hashMap.put(key, "");
        }
      }
    }
	}
	


}
