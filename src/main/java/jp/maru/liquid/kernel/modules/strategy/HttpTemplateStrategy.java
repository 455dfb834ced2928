/*
 * Runs a template plugin's action, which fills a model map and returns a template name, then
 * renders that FreeMarker template from the plugin's template directory into the response writer.
 * A null template name skips rendering and logs a warning. Template errors are logged and not
 * rethrown, while IOException passes on to the caller.
 */
package jp.maru.liquid.kernel.modules.strategy;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.plugin.HttpServerCommonPlugin;
import jp.maru.liquid.plugin.HttpTemplatePlugin;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;
import jp.maru.liquid.util.StringHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Freemaker Templateストラテジ
 */
@Plug(HttpTemplatePlugin.class)
public class HttpTemplateStrategy implements HttpStrategy {
  private static final Logger logger = LoggerFactory.getLogger(HttpTemplateStrategy.class);

  /*
   * (既存のJavadoc使用)
   * @see jp.maru.liquid.kernel.modules.strategy.HttpStrategy#execute(jp.maru.liquid.plugin.HttpServerCommonPlugin, jp.maru.liquid.plugin.http.HttpRequest, jp.maru.liquid.plugin.http.HttpResponse)
   */
  public void execute(HttpServerCommonPlugin plugin, HttpRequest request, HttpResponse response) throws IOException {
    try {

      HttpTemplatePlugin templatePlugin = (HttpTemplatePlugin)plugin;
      // モデルマップ生成
      Map<String, Object> modelMap = new StringHashMap<String, Object>();

      // アクション実行
      String templateName = templatePlugin.action(request, response, modelMap);

      if (templateName != null) {

        // A new Configuration is built on every call, so loaded templates are not kept between
        // requests.
        Configuration cfg = new Configuration();
        cfg.setDirectoryForTemplateLoading(new File(templatePlugin.getTemplatePath()));
        // A template that cannot be found makes getTemplate throw IOException, which this method
        // does not catch.
        Template template = cfg.getTemplate(templateName);
        template.process(modelMap, response.getWriter());
      } else {
        logger.warn("Template name is null. " + request.getRequestURI());
      }
    } catch (TemplateException te) {
      // Template errors stop here: the stack trace goes to the logger and to standard error, and
      // execute returns normally.
      logger.error(te.toString(), te);
      te.printStackTrace();
    }
  }

  /*
   * (既存のJavadoc使用)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return "HttpTemplateStrategy";
  }
}
