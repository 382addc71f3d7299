/*
 * Checks the S3 unmarshallers against small inline XML documents, each parsed through the read
 * helper from the start of the document. The cases cover children that are unknown or nested
 * deeper being passed over, and empty string elements giving "". They also cover repeated
 * unwrapped elements collecting into lists in document order, and lists or fields that never
 * appear staying null.
 */
package software.amazon.awssdk.services.s3.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.time.Instant;
import java.util.List;

import javax.xml.stream.XMLInputFactory;

import org.junit.jupiter.api.Test;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.Initiator;
import software.amazon.awssdk.services.s3.model.InventoryConfiguration;
import software.amazon.awssdk.services.s3.model.InventoryDestination;
import software.amazon.awssdk.services.s3.model.InventoryFilter;
import software.amazon.awssdk.services.s3.model.LambdaFunctionConfiguration;
import software.amazon.awssdk.services.s3.model.LifecycleConfiguration;
import software.amazon.awssdk.services.s3.model.LifecycleExpiration;
import software.amazon.awssdk.services.s3.model.LifecycleRuleFilter;
import software.amazon.awssdk.services.s3.model.Rule;

class UnmarshallersTest {

    /**
     * A new event reader on the string puts the context at the start of the document. Each
     * unmarshaller here therefore takes its isStartOfDocument branch and looks for children at
     * depth 2 (0 plus 1 plus 1).
     */
    private static <T> T read(Unmarshaller<T, StaxUnmarshallerContext> unmarshaller, String xml) throws Exception {
        return unmarshaller.unmarshall(new StaxUnmarshallerContext(
                XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml))));
    }

    @Test
    void initiatorReadsOnlyItsOwnChildren() throws Exception {
        // Owner's ID sits one level deeper than Initiator's own children, so it fails the depth
        // test and only u-1 is read. The self-closing DisplayName shows that an empty string
        // element gives "", not null.
        Initiator initiator = read(InitiatorUnmarshaller.getInstance(),
                "<Initiator><Owner><ID>other</ID></Owner><ID>u-1</ID><DisplayName/></Initiator>");
        assertEquals("u-1", initiator.id());
        assertEquals("", initiator.displayName());
    }

    @Test
    void inventoryConfigurationReadsNestedPartsAndFields() throws Exception {
        // The text block puts newlines and indentation between elements. Those character events
        // are neither start nor end elements, so the loops pass over them.
        InventoryConfiguration config = read(InventoryConfigurationUnmarshaller.getInstance(), """
                <InventoryConfiguration>
                  <Id>inv</Id><IsEnabled>true</IsEnabled><IncludedObjectVersions>All</IncludedObjectVersions>
                  <Destination><S3BucketDestination><Bucket>b</Bucket><Format>CSV</Format></S3BucketDestination></Destination>
                  <Filter><Prefix>p/</Prefix></Filter>
                  <OptionalFields><Field>Size</Field><Field>ETag</Field></OptionalFields>
                  <Schedule><Frequency>Weekly</Frequency></Schedule>
                </InventoryConfiguration>""");
        assertEquals("inv", config.id());
        assertTrue(config.isEnabled());
        assertEquals("All", config.includedObjectVersions());
        assertEquals("b", config.destination().s3BucketDestination().bucket());
        assertEquals("CSV", config.destination().s3BucketDestination().format());
        assertEquals("p/", config.filter().prefix());
        // The Field values keep their document order in the list.
        assertEquals(List.of("Size", "ETag"), config.optionalFieldsAsStrings());
        assertEquals("Weekly", config.schedule().frequency());

        // An empty wrapper gives an empty list, a missing one gives null.
        assertEquals(List.of(), read(InventoryConfigurationUnmarshaller.getInstance(),
                "<InventoryConfiguration><OptionalFields/></InventoryConfiguration>").optionalFieldsAsStrings());
        assertNull(read(InventoryConfigurationUnmarshaller.getInstance(),
                "<InventoryConfiguration/>").optionalFieldsAsStrings());
    }

    @Test
    void inventoryDestinationReadsBucketDestination() throws Exception {
        // Encryption and its SSE-S3 child match no name that the bucket destination unmarshaller
        // tests, so they are passed over. Bucket and Format, absent here, are not asserted.
        InventoryDestination destination = read(InventoryDestinationUnmarshaller.getInstance(),
                "<Destination><S3BucketDestination><AccountId>1</AccountId><Prefix>r/</Prefix>"
                + "<Encryption><SSE-S3/></Encryption></S3BucketDestination></Destination>");
        assertEquals("1", destination.s3BucketDestination().accountId());
        assertEquals("r/", destination.s3BucketDestination().prefix());
    }

    @Test
    void inventoryFilterLeavesMissingPrefixNull() throws Exception {
        assertEquals("logs/", read(InventoryFilterUnmarshaller.getInstance(),
                "<Filter><Prefix>logs/</Prefix></Filter>").prefix());
        // A self-closing Filter yields only its start and end events, so no Prefix setter runs and
        // prefix stays null. An empty Prefix element would instead give "".
        InventoryFilter empty = read(InventoryFilterUnmarshaller.getInstance(), "<Filter/>");
        assertNull(empty.prefix());
    }

    @Test
    void inventoryScheduleReadsFrequency() throws Exception {
        // The newline and spaces around Frequency arrive as character events that the loop
        // ignores, so only Daily is read.
        assertEquals("Daily", read(InventoryScheduleUnmarshaller.getInstance(),
                "<Schedule>\n  <Frequency>Daily</Frequency>\n</Schedule>").frequency());
    }

    @Test
    void lambdaFunctionConfigurationCollectsEventsAndKeyFilter() throws Exception {
        // Event repeats without a wrapper. The key filter nests Filter, S3Key and FilterRule,
        // which runs the filter, key filter and filter rule unmarshallers in turn.
        LambdaFunctionConfiguration config = read(LambdaFunctionConfigurationUnmarshaller.getInstance(), """
                <CloudFunctionConfiguration>
                  <Id>n1</Id><CloudFunction>arn:fn</CloudFunction>
                  <Event>s3:ObjectCreated:*</Event><Event>s3:ObjectRemoved:*</Event>
                  <Filter><S3Key>
                    <FilterRule><Name>prefix</Name><Value>img/</Value></FilterRule>
                    <FilterRule><Name>suffix</Name><Value>.jpg</Value></FilterRule>
                  </S3Key></Filter>
                </CloudFunctionConfiguration>""");
        assertEquals("n1", config.id());
        assertEquals("arn:fn", config.lambdaFunctionArn());
        assertEquals(List.of("s3:ObjectCreated:*", "s3:ObjectRemoved:*"), config.eventsAsStrings());
        assertEquals(2, config.filter().key().filterRules().size());
        // Index 1 is the second FilterRule, which shows that rules are appended in document order.
        assertEquals("suffix", config.filter().key().filterRules().get(1).name());
        assertEquals(".jpg", config.filter().key().filterRules().get(1).value());

        // With no Event element the list is never created, so the getter gives null rather than an
        // empty list.
        assertNull(read(LambdaFunctionConfigurationUnmarshaller.getInstance(),
                "<CloudFunctionConfiguration><Id>n2</Id></CloudFunctionConfiguration>").eventsAsStrings());
    }

    @Test
    void lifecycleConfigurationReadsEveryRule() throws Exception {
        // Each Rule element is read by the rule unmarshaller and added to one list. The second
        // rule has an empty Prefix and no Expiration.
        LifecycleConfiguration config = read(LifecycleConfigurationUnmarshaller.getInstance(), """
                <LifecycleConfiguration>
                  <Rule><ID>a</ID><Prefix>logs/</Prefix><Status>Enabled</Status><Expiration><Days>7</Days></Expiration></Rule>
                  <Rule><ID>b</ID><Prefix/><Status>Disabled</Status></Rule>
                </LifecycleConfiguration>""");
        List<Rule> rules = config.rules();
        assertEquals(2, rules.size());
        assertEquals("logs/", rules.get(0).prefix());
        // Days 7 goes through the expiration unmarshaller and is read as an Integer.
        assertEquals(7, rules.get(0).expiration().days());
        assertEquals("b", rules.get(1).id());
        assertEquals("Disabled", rules.get(1).status());
        // A rule without Expiration never calls that setter, so expiration is null.
        assertNull(rules.get(1).expiration());

        // An empty configuration holds no Rule, so rules stays null.
        assertNull(read(LifecycleConfigurationUnmarshaller.getInstance(), "<LifecycleConfiguration/>").rules());
    }

    @Test
    void lifecycleExpirationReadsTypedValues() throws Exception {
        // The Date text is parsed to an Instant and ExpiredObjectDeleteMarker to a Boolean. Days
        // is absent, so days stays null.
        LifecycleExpiration expiration = read(LifecycleExpirationUnmarshaller.getInstance(),
                "<Expiration><Date>2027-01-01T00:00:00Z</Date><ExpiredObjectDeleteMarker>true</ExpiredObjectDeleteMarker>"
                + "</Expiration>");
        assertEquals(Instant.parse("2027-01-01T00:00:00Z"), expiration.date());
        assertTrue(expiration.expiredObjectDeleteMarker());
        assertNull(expiration.days());
    }

    @Test
    void lifecycleRuleFilterReadsTagAndAndOperator() throws Exception {
        // A Tag directly under Filter sets the filter's single tag. The Tags inside And go through
        // the And operator unmarshaller into its list. The filter has no Prefix of its own.
        LifecycleRuleFilter filter = read(LifecycleRuleFilterUnmarshaller.getInstance(), """
                <Filter>
                  <Tag><Key>k0</Key><Value>v0</Value></Tag>
                  <And><Prefix>tmp/</Prefix><Tag><Key>k1</Key><Value>v1</Value></Tag><Tag><Key>k2</Key><Value/></Tag></And>
                </Filter>""");
        assertNull(filter.prefix());
        assertEquals("k0", filter.tag().key());
        assertEquals("v0", filter.tag().value());
        assertEquals("tmp/", filter.and().prefix());
        assertEquals(2, filter.and().tags().size());
        assertEquals("k2", filter.and().tags().get(1).key());
        // The empty Value element of the second tag gives "", not null.
        assertEquals("", filter.and().tags().get(1).value());

        // An And without any Tag leaves its tag list null, because the And operator unmarshaller
        // creates the list only on the first Tag.
        assertNull(read(LifecycleRuleFilterUnmarshaller.getInstance(), "<Filter><And/></Filter>").and().tags());
    }
}
