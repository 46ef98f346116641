package com.evvidor.common.el;

/**
 * The SpEL template context: expressions are written as <code>#{...}</code>.
 */
public class TemplateParserContext extends org.springframework.expression.common.TemplateParserContext {
}
