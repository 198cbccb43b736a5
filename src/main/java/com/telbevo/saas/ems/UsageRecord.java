/*
 * One usage entry made of a feature name, a user id, a total consumption and a record count. JAXB
 * binds these by field to the featureName, userID, totalConsumption and recordCount elements.
 * UsageResponse carries a list of these under usageRecord elements. Two records are equal only
 * when all four fields match, with null strings matching only null. toString gives a one-line text
 * form.
 */
package com.telbevo.saas.ems;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "usageRecord")
public class UsageRecord
{
  @XmlElement(name = "featureName")
  protected String m_FeatureName;

  @XmlElement(name = "userID")
  protected String m_UserId;

  /**
   * A primitive long, so it reads 0 when the element is absent; likewise for the record count
   * below.
   */
  @XmlElement(name = "totalConsumption")
  protected long m_TotalConsumption;

  @XmlElement(name = "recordCount")
  protected long m_RecordCount;

  public String getFeatureName()
  {
    return m_FeatureName;
  }

  public void setFeatureName(String p_FeatureName)
  {
    m_FeatureName = p_FeatureName;
  }

  public String getUserId()
  {
    return m_UserId;
  }

  public void setUserId(String p_UserId)
  {
    m_UserId = p_UserId;
  }

  public long getTotalConsumption()
  {
    return m_TotalConsumption;
  }

  public void setTotalConsumption(long p_TotalConsumption)
  {
    m_TotalConsumption = p_TotalConsumption;
  }

  public long getRecordCount()
  {
    return m_RecordCount;
  }

  public void setRecordCount(long p_RecordCount)
  {
    m_RecordCount = p_RecordCount;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // The hash folds fields in a different order from their declaration. It covers the same four
    // fields that equals compares, which keeps the two consistent.
    result = prime * result + ((m_FeatureName == null) ? 0 : m_FeatureName.hashCode());
    // Folds the 64-bit count into an int by XORing its high 32 bits onto its low 32 bits. For
    // example, 1L<<32 becomes (int)(0x100000001) = 1, so high-word changes still affect the hash.
    result = prime * result + (int) (m_RecordCount ^ (m_RecordCount >>> 32));
    result = prime * result + (int) (m_TotalConsumption ^ (m_TotalConsumption >>> 32));
    result = prime * result + ((m_UserId == null) ? 0 : m_UserId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object p_Obj)
  {
    if (this == p_Obj)
      return true;
    if (p_Obj == null)
      return false;
    if (getClass() != p_Obj.getClass())
      return false;
    UsageRecord other = (UsageRecord) p_Obj;
    if (m_FeatureName == null)
    {
      if (other.m_FeatureName != null)
        return false;
    }
    else if (!m_FeatureName.equals(other.m_FeatureName))
      return false;
    // Primitive longs are compared with != directly, and no null case is needed.
    if (m_RecordCount != other.m_RecordCount)
      return false;
    if (m_TotalConsumption != other.m_TotalConsumption)
      return false;
    if (m_UserId == null)
    {
      if (other.m_UserId != null)
        return false;
    }
    else if (!m_UserId.equals(other.m_UserId))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    // String concatenation prints a null field as the text null, so this never throws on a partly
    // filled record. An empty record prints as feature [null] user [null] usage [0] records [0].
    return "feature [" + m_FeatureName + "] user [" + m_UserId + "] usage [" + m_TotalConsumption + "] records [" + m_RecordCount + "]";
  }
}
