/*
 * Holds the request beans for saving and deleting a process template and turns them into JSON
 * strings. A save goes through CpSaveProcessTemplate, which wraps a SaveProcessTemplateRequest
 * whose FormComponent list each carries a FormComponentProp. toJson serializes the wrapper as-is
 * with Jackson, while toJsonNew builds a Gson object by hand from selected fields under different
 * key names. A delete goes through CpDeleteProcessTemplate wrapping a DeleteProcessTemplateRequest
 * and is serialized only through Jackson. Every serializer catches its failure, prints the stack
 * trace and returns an empty string, so callers get "" rather than an exception.
 */
package com.zalmevel.emobile.module.cp.api.bean;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Description:模板相关
 */
public class CpProcessTemplate {

    // 保存流程模板

    public static class CpSaveProcessTemplate {

        /**
         * Must be set before toJsonNew is called; if it is null, the first field read throws
         * NullPointerException, which the catch turns into an empty string.
         */
        private SaveProcessTemplateRequest saveProcessRequest;

        public SaveProcessTemplateRequest getSaveProcessRequest() {
            return saveProcessRequest;
        }

        public void setSaveProcessRequest(SaveProcessTemplateRequest saveProcessRequest) {
            this.saveProcessRequest = saveProcessRequest;
        }

        /**
         * 对象转json
         * 
         * @return java.lang.String
         */
        public String toJson() {
            // Jackson writes the wrapper itself, so the request appears nested under
            // "saveProcessRequest", with its own properties named after their getters (for example
            // "process_code", "fake_mode", "agentid").
            try {
                return new ObjectMapper().writeValueAsString(this);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            // Reached only when Jackson throws; an empty string is the failure signal, not valid
            // JSON.
            return "";
        }

        /**
         * 对象转json
         * 
         * @return java.lang.String
         */
        public String toJsonNew() {

            // Catches any Exception, including a NullPointerException from a missing request, and
            // falls through to return an empty string.
            try {
                JsonObject object = new JsonObject();

                // 处理流程基础信息
                object.addProperty("name", this.saveProcessRequest.getName());
                // Gson's addProperty stores a JSON null for a null value, so "name" and
                // "description" always appear; "processCode" is added only when non-null, so a
                // template without a code omits the key entirely.
                object.addProperty("description", this.saveProcessRequest.getDescription());
                if (this.saveProcessRequest.getProcess_code() != null) {
                    object.addProperty("processCode", this.saveProcessRequest.getProcess_code());
                }

                // 处理表单内容内容
                JsonArray formComponents = new JsonArray();

                JsonObject formComponentObj = null;
                // Only componentType and the props id and label are copied, and id is renamed to
                // componentId; component_name, required and unit never reach this output. Example:
                // componentType "TextField" with props id "a", label "Name" becomes
                // {"componentType":"TextField","props":{"componentId":"a","label":"Name"}}.
                List<FormComponent> form_component_list = this.saveProcessRequest.getForm_component_list();
                // A null list still yields an empty "formComponents" array rather than leaving the
                // key out.
                if (form_component_list != null) {
                    for (FormComponent formComponent : form_component_list) {
                        formComponentObj = new JsonObject();
                        formComponentObj.addProperty("componentType", formComponent.getComponentType());
                        FormComponentProp props = formComponent.getProps();
                        // A component without props is written with componentType only.
                        if (props != null) {

                            JsonObject propObj = new JsonObject();
                            propObj.addProperty("componentId", props.getId());
                            propObj.addProperty("label", props.getLabel());
                            formComponentObj.add("props", propObj);
                        }
                        formComponents.add(formComponentObj);

                    }
                }
                object.add("formComponents", formComponents);

                JsonObject feature = new JsonObject();
                feature.addProperty("name", "TASK_EXECUTE");
                feature.addProperty("pcUrl", "https://www.dingtalk.com/");
                feature.addProperty("mobileUrl", "https://www.dingtalk.com/");
                feature.addProperty("runType", "REDIRECT");

                JsonArray features = new JsonArray();
                features.add(feature);
                JsonObject processFeatureConfig = new JsonObject();
                processFeatureConfig.add("features", features);
                object.add("processFeatureConfig", processFeatureConfig);

                // The caller's Gson object is attached under "templateConfig" only when present;
                // no other fields are merged into it.
                JsonObject templateConfig = this.saveProcessRequest.getTemplateConfig();
                if (templateConfig != null) {
                    object.add("templateConfig", templateConfig);
                }

                // Gson's toString renders compact JSON with keys in insertion order.
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


    }

    /**
     * Of these fields, toJsonNew reads only name, description, process_code, form_component_list
     * and templateConfig; agentid and fake_mode appear only in the Jackson output of toJson.
     */
    public static class SaveProcessTemplateRequest {

        private Long agentid;
        private String process_code;// 流程编码
        private String name;// 流程名
        private String description;// 流程描述
        private List<FormComponent> form_component_list;
        private boolean fake_mode;// 是否创建为非正式模板,true为非正式模板
        /**
         * A Gson tree passed through unchanged by toJsonNew, not built from the other fields.
         */
        private JsonObject templateConfig;

        public Long getAgentid() {
            return agentid;
        }

        public void setAgentid(Long agentid) {
            this.agentid = agentid;
        }

        public String getProcess_code() {
            return process_code;
        }

        public void setProcess_code(String process_code) {
            this.process_code = process_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<FormComponent> getForm_component_list() {
            return form_component_list;
        }

        public void setForm_component_list(List<FormComponent> form_component_list) {
            this.form_component_list = form_component_list;
        }

        public boolean isFake_mode() {
            return fake_mode;
        }

        public void setFake_mode(boolean fake_mode) {
            this.fake_mode = fake_mode;
        }

        @JsonRawValue
        public JsonObject getTemplateConfig() {
            return templateConfig;
        }

        public void setTemplateConfig(JsonObject templateConfig) {
            this.templateConfig = templateConfig;
        }
    }

    /**
     * component_name is not read by toJsonNew; only componentType and props are emitted there.
     */
    public static class FormComponent {
        private String component_name;
        private String componentType;
        private FormComponentProp props;

        public String getComponent_name() {
            return component_name;
        }

        public void setComponent_name(String component_name) {
            this.component_name = component_name;
        }

        public String getComponentType() {
            return componentType;
        }

        public void setComponentType(String componentType) {
            this.componentType = componentType;
        }

        public FormComponentProp getProps() {
            return props;
        }

        public void setProps(FormComponentProp props) {
            this.props = props;
        }

    }

    /**
     * Only id and label reach the toJsonNew output; required and unit appear only through Jackson
     * in toJson.
     */
    public static class FormComponentProp {
        private String id;
        private String label;
        /**
         * Primitive, so it reads false when never set.
         */
        private boolean required;
        private String unit;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }

    // 删除流程模板

    public static class CpDeleteProcessTemplate {

        private DeleteProcessTemplateRequest request;

        public DeleteProcessTemplateRequest getRequest() {
            return request;
        }

        public void setRequest(DeleteProcessTemplateRequest request) {
            this.request = request;
        }

        /**
         * 对象转json
         * 
         * @return java.lang.String
         */
        public String toJson() {
            // The output nests the request under "request", with "agentid" and "process_code"
            // named after their getters.
            try {
                return new ObjectMapper().writeValueAsString(this);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return "";
        }

    }

    /**
     * agentid is a boxed Long, so an unset id serializes as null rather than 0.
     */
    public static class DeleteProcessTemplateRequest {

        private Long agentid;
        private String process_code;

        public Long getAgentid() {
            return agentid;
        }

        public void setAgentid(Long agentid) {
            this.agentid = agentid;
        }

        public String getProcess_code() {
            return process_code;
        }

        public void setProcess_code(String process_code) {
            this.process_code = process_code;
        }

    }
}
