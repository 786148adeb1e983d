package com.ralnoro.scheduler.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry that JAXB reads when this package or class is given to a JAXBContext. The no-argument
 * methods build empty beans for the schema types. The one-argument methods each carry an element
 * declaration that ties a global element name to its bean class, so those names can be marshalled
 * and unmarshalled as root elements.
 */
@XmlRegistry
public class ObjectFactory
{
   /**
    * Every element name here uses the same namespace, and this string must match the namespace in
    * each element declaration below character for character. The local part is the XML element
    * name, which is not always the class name; for example, TimeEvent wraps TimeEventInfo.
    */
   private static final QName _TimeEvent_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "TimeEvent");
   private static final QName _TriggerEvent_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "TriggerEvent");
   private static final QName _DailyRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "DailyRecurrence");
   private static final QName _SchedulerResultSet_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "SchedulerResultSet");
   private static final QName _FileEvent_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "FileEvent");
   private static final QName _SASAppServer_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "SASAppServer");
   private static final QName _SchedulerServer_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "SchedulerServer");
   private static final QName _OrRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "OrRecurrence");
   private static final QName _BatchServer_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "BatchServer");
   private static final QName _SASFolder_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "SASFolder");
   private static final QName _FlowHistory_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "FlowHistory");
   /**
    * Flow is bound to FlowInfo, not to a class called Flow. The same holds for Job, Directory,
    * BatchServer and SchedulerServer.
    */
   private static final QName _Flow_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "Flow");
   private static final QName _DateList_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "DateList");
   private static final QName _YearlyRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "YearlyRecurrence");
   private static final QName _JobDependency_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "JobDependency");
   private static final QName _Directory_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "Directory");
   private static final QName _GroupingEvent_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "GroupingEvent");
   private static final QName _Job_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "Job");
   private static final QName _JobEvent_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "JobEvent");
   private static final QName _OpaqueRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "OpaqueRecurrence");
   private static final QName _NotRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "NotRecurrence");
   private static final QName _MonthlyRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "MonthlyRecurrence");
   private static final QName _WeeklyRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "WeeklyRecurrence");
   private static final QName _AndRecurrence_QNAME = new QName("http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", "AndRecurrence");

   /**
    * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralnoro.scheduler.model
    * 
    */
   public ObjectFactory()
   {
   }

   /**
    * Create an instance of {@link SchedulerResultSet }
    * 
    */
   public SchedulerResultSet createSchedulerResultSet()
   {
      // SchedulerResultSet has both forms: this method builds the bean, and the overload that
      // takes a value wraps it as the SchedulerResultSet root element.
      return new SchedulerResultSet();
   }

   /**
    * Create an instance of {@link OpaqueRecurrence }
    * 
    */
   public OpaqueRecurrence createOpaqueRecurrence()
   {
      return new OpaqueRecurrence();
   }

   /**
    * Create an instance of {@link JobInfo }
    * 
    */
   public JobInfo createJobInfo()
   {
      return new JobInfo();
   }

   /**
    * Create an instance of {@link JobEventInfo }
    * 
    */
   public JobEventInfo createJobEventInfo()
   {
      return new JobEventInfo();
   }

   /**
    * Create an instance of {@link FileInfo }
    * 
    */
   public FileInfo createFileInfo()
   {
      // FileInfo has no element declaration in this registry, so it can appear only nested inside
      // another type, never as a root element.
      return new FileInfo();
   }

   /**
    * Create an instance of {@link TimeEventInfo }
    * 
    */
   public TimeEventInfo createTimeEventInfo()
   {
      return new TimeEventInfo();
   }

   /**
    * Create an instance of {@link FlowHistory }
    * 
    */
   public FlowHistory createFlowHistory()
   {
      return new FlowHistory();
   }

   /**
    * Create an instance of {@link JobDependency }
    * 
    */
   public JobDependency createJobDependency()
   {
      return new JobDependency();
   }

   /**
    * Create an instance of {@link OrRecurrence }
    * 
    */
   public OrRecurrence createOrRecurrence()
   {
      return new OrRecurrence();
   }

   /**
    * Create an instance of {@link WeeklyRecurrence }
    * 
    */
   public WeeklyRecurrence createWeeklyRecurrence()
   {
      return new WeeklyRecurrence();
   }

   /**
    * Create an instance of {@link AndRecurrence }
    * 
    */
   public AndRecurrence createAndRecurrence()
   {
      return new AndRecurrence();
   }

   /**
    * Create an instance of {@link YearlyRecurrence }
    * 
    */
   public YearlyRecurrence createYearlyRecurrence()
   {
      return new YearlyRecurrence();
   }

   /**
    * Create an instance of {@link NotRecurrence }
    * 
    */
   public NotRecurrence createNotRecurrence()
   {
      return new NotRecurrence();
   }

   /**
    * Create an instance of {@link DateList }
    * 
    */
   public DateList createDateList()
   {
      return new DateList();
   }

   /**
    * Create an instance of {@link DisplayInfo }
    * 
    */
   public DisplayInfo createDisplayInfo()
   {
      // Like FileInfo, DisplayInfo has no root element declared here.
      return new DisplayInfo();
   }

   /**
    * Create an instance of {@link TriggerEventInfo }
    * 
    */
   public TriggerEventInfo createTriggerEventInfo()
   {
      return new TriggerEventInfo();
   }

   /**
    * Create an instance of {@link FileEventInfo }
    * 
    */
   public FileEventInfo createFileEventInfo()
   {
      return new FileEventInfo();
   }

   /**
    * Create an instance of {@link SchedulerServerInfo }
    * 
    */
   public SchedulerServerInfo createSchedulerServerInfo()
   {
      return new SchedulerServerInfo();
   }

   /**
    * Create an instance of {@link DailyRecurrence }
    * 
    */
   public DailyRecurrence createDailyRecurrence()
   {
      return new DailyRecurrence();
   }

   /**
    * Create an instance of {@link DirectoryInfo }
    * 
    */
   public DirectoryInfo createDirectoryInfo()
   {
      // The bean is DirectoryInfo, but its element name below is Directory.
      return new DirectoryInfo();
   }

   /**
    * Create an instance of {@link SASAppServer }
    * 
    */
   public SASAppServer createSASAppServer()
   {
      return new SASAppServer();
   }

   /**
    * Create an instance of {@link FlowInfo }
    * 
    */
   public FlowInfo createFlowInfo()
   {
      return new FlowInfo();
   }

   /**
    * Create an instance of {@link MonthlyRecurrence }
    * 
    */
   public MonthlyRecurrence createMonthlyRecurrence()
   {
      return new MonthlyRecurrence();
   }

   /**
    * Create an instance of {@link BatchServerInfo }
    * 
    */
   public BatchServerInfo createBatchServerInfo()
   {
      return new BatchServerInfo();
   }

   /**
    * Create an instance of {@link SASFolder }
    * 
    */
   public SASFolder createSASFolder()
   {
      return new SASFolder();
   }

   /**
    * Create an instance of {@link GroupingEventInfo }
    * 
    */
   public GroupingEventInfo createGroupingEventInfo()
   {
      return new GroupingEventInfo();
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link TimeEventInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "TimeEvent")
   public JAXBElement<TimeEventInfo> createTimeEvent(TimeEventInfo value)
   {
      // A null scope marks this as a global element. The element name comes from the QName, not
      // from the class of value. The element holds the given object itself rather than a copy, so
      // later changes to value show up when it is marshalled. Every wrapper method below follows
      // this pattern with its own name and type.
      return new JAXBElement<TimeEventInfo>(_TimeEvent_QNAME, TimeEventInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link TriggerEventInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "TriggerEvent")
   public JAXBElement<TriggerEventInfo> createTriggerEvent(TriggerEventInfo value)
   {
      return new JAXBElement<TriggerEventInfo>(_TriggerEvent_QNAME, TriggerEventInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link DailyRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "DailyRecurrence")
   public JAXBElement<DailyRecurrence> createDailyRecurrence(DailyRecurrence value)
   {
      // This has the same name as the no-argument factory and differs only by its parameter. This
      // one wraps an existing bean instead of creating one.
      return new JAXBElement<DailyRecurrence>(_DailyRecurrence_QNAME, DailyRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link SchedulerResultSet }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "SchedulerResultSet")
   public JAXBElement<SchedulerResultSet> createSchedulerResultSet(SchedulerResultSet value)
   {
      return new JAXBElement<SchedulerResultSet>(_SchedulerResultSet_QNAME, SchedulerResultSet.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link FileEventInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "FileEvent")
   public JAXBElement<FileEventInfo> createFileEvent(FileEventInfo value)
   {
      return new JAXBElement<FileEventInfo>(_FileEvent_QNAME, FileEventInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link SASAppServer }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "SASAppServer")
   public JAXBElement<SASAppServer> createSASAppServer(SASAppServer value)
   {
      return new JAXBElement<SASAppServer>(_SASAppServer_QNAME, SASAppServer.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link SchedulerServerInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "SchedulerServer")
   public JAXBElement<SchedulerServerInfo> createSchedulerServer(SchedulerServerInfo value)
   {
      // A document whose root is SchedulerServer unmarshals to a SchedulerServerInfo value.
      return new JAXBElement<SchedulerServerInfo>(_SchedulerServer_QNAME, SchedulerServerInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link OrRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "OrRecurrence")
   public JAXBElement<OrRecurrence> createOrRecurrence(OrRecurrence value)
   {
      return new JAXBElement<OrRecurrence>(_OrRecurrence_QNAME, OrRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link BatchServerInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "BatchServer")
   public JAXBElement<BatchServerInfo> createBatchServer(BatchServerInfo value)
   {
      return new JAXBElement<BatchServerInfo>(_BatchServer_QNAME, BatchServerInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link SASFolder }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "SASFolder")
   public JAXBElement<SASFolder> createSASFolder(SASFolder value)
   {
      return new JAXBElement<SASFolder>(_SASFolder_QNAME, SASFolder.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link FlowHistory }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "FlowHistory")
   public JAXBElement<FlowHistory> createFlowHistory(FlowHistory value)
   {
      return new JAXBElement<FlowHistory>(_FlowHistory_QNAME, FlowHistory.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link FlowInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "Flow")
   public JAXBElement<FlowInfo> createFlow(FlowInfo value)
   {
      // Unmarshalling a Flow element yields a JAXBElement whose value is a FlowInfo.
      return new JAXBElement<FlowInfo>(_Flow_QNAME, FlowInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link DateList }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "DateList")
   public JAXBElement<DateList> createDateList(DateList value)
   {
      return new JAXBElement<DateList>(_DateList_QNAME, DateList.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link YearlyRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "YearlyRecurrence")
   public JAXBElement<YearlyRecurrence> createYearlyRecurrence(YearlyRecurrence value)
   {
      return new JAXBElement<YearlyRecurrence>(_YearlyRecurrence_QNAME, YearlyRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link JobDependency }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "JobDependency")
   public JAXBElement<JobDependency> createJobDependency(JobDependency value)
   {
      return new JAXBElement<JobDependency>(_JobDependency_QNAME, JobDependency.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link DirectoryInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "Directory")
   public JAXBElement<DirectoryInfo> createDirectory(DirectoryInfo value)
   {
      return new JAXBElement<DirectoryInfo>(_Directory_QNAME, DirectoryInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link GroupingEventInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "GroupingEvent")
   public JAXBElement<GroupingEventInfo> createGroupingEvent(GroupingEventInfo value)
   {
      return new JAXBElement<GroupingEventInfo>(_GroupingEvent_QNAME, GroupingEventInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link JobInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "Job")
   public JAXBElement<JobInfo> createJob(JobInfo value)
   {
      return new JAXBElement<JobInfo>(_Job_QNAME, JobInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link JobEventInfo }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "JobEvent")
   public JAXBElement<JobEventInfo> createJobEvent(JobEventInfo value)
   {
      return new JAXBElement<JobEventInfo>(_JobEvent_QNAME, JobEventInfo.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link OpaqueRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "OpaqueRecurrence")
   public JAXBElement<OpaqueRecurrence> createOpaqueRecurrence(OpaqueRecurrence value)
   {
      // In this element form, Data, Scheduler and Display are written as child elements in that
      // order. OpaqueRecurrence.toXML writes a different form: an opaque tag with attributes.
      return new JAXBElement<OpaqueRecurrence>(_OpaqueRecurrence_QNAME, OpaqueRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link NotRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "NotRecurrence")
   public JAXBElement<NotRecurrence> createNotRecurrence(NotRecurrence value)
   {
      return new JAXBElement<NotRecurrence>(_NotRecurrence_QNAME, NotRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link MonthlyRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "MonthlyRecurrence")
   public JAXBElement<MonthlyRecurrence> createMonthlyRecurrence(MonthlyRecurrence value)
   {
      return new JAXBElement<MonthlyRecurrence>(_MonthlyRecurrence_QNAME, MonthlyRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link WeeklyRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "WeeklyRecurrence")
   public JAXBElement<WeeklyRecurrence> createWeeklyRecurrence(WeeklyRecurrence value)
   {
      return new JAXBElement<WeeklyRecurrence>(_WeeklyRecurrence_QNAME, WeeklyRecurrence.class, null, value);
   }

   /**
    * Create an instance of {@link JAXBElement }{@code <}{@link AndRecurrence }{@code >}
    * 
    */
   @XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3", name = "AndRecurrence")
   public JAXBElement<AndRecurrence> createAndRecurrence(AndRecurrence value)
   {
      return new JAXBElement<AndRecurrence>(_AndRecurrence_QNAME, AndRecurrence.class, null, value);
   }

}
