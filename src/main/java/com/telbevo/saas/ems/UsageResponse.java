/*
 * Response that carries a list of UsageRecord alongside the inherited status, code and
 * description. JAXB writes the list as usageRecord elements inside a required usageRecords
 * wrapper. The getter creates the list on first use so callers can append to it. equals and
 * hashCode extend the base versions and rely on List equality, which compares records in order
 * using UsageRecord.equals.
 */
package com.telbevo.saas.ems;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "emsResponse")
public class UsageResponse extends EmsResponse
{
  @XmlElementWrapper(name = "usageRecords", required = true)
  @XmlElement(name = "usageRecord")
  protected List<UsageRecord> m_UsageRecords;

  public List<UsageRecord> getUsageRecords()
  {
    // Lazy creation stores the new list in the field, so records added through the returned
    // reference are kept and later marshalled.
    if (m_UsageRecords == null)
      m_UsageRecords = new ArrayList<UsageRecord>();
    return m_UsageRecords;
  }

  public void setUsageRecords(List<UsageRecord> p_UsageRecords)
  {
    // Stores the given reference; a null here is replaced by an empty list on the next
    // getUsageRecords call.
    m_UsageRecords = p_UsageRecords;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    // List hashing depends on element order and on each record's hash. An empty list hashes to 1
    // while a null field adds 0, so null and empty lists differ here and in equals.
    result = prime * result + ((m_UsageRecords == null) ? 0 : m_UsageRecords.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object p_Obj)
  {
    if (this == p_Obj)
      return true;
    if (!super.equals(p_Obj))
      return false;
    if (getClass() != p_Obj.getClass())
      return false;
    UsageResponse other = (UsageResponse) p_Obj;
    if (m_UsageRecords == null)
    {
      if (other.m_UsageRecords != null)
        return false;
    }
    else if (!m_UsageRecords.equals(other.m_UsageRecords))
      return false;
    return true;
  }
}
